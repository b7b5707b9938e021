/*
 * Snapshot of event counts and codes; defaults describe an empty repository.
 */
package app.clusterapi

data class EventRepositoryState(
    val eventCount: Int = 0,
    val publicEventCount: Int = 0,
    val eventCodes: Set<String> = emptySet()
)
