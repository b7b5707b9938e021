/*
 * Suspends to load the event list for one app code.
 */
package app.clusterapi

internal interface EventApi {
    suspend fun loadEvents(appCode: String): List<EventDTO>
}
