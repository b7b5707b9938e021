/*
 * Contract for an event store: observable counts state, a stream of event lists, and suspending
 * refresh, save and local-clear operations.
 */
package app.clusterapi

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow

interface EventRepository {
    val state: StateFlow<EventRepositoryState>
    fun getEvents(): Flow<List<EventDTO>>
    suspend fun refreshEvents(): EventResult
    suspend fun saveEvent(event: EventDTO): Boolean
    suspend fun clearLocal()
}
