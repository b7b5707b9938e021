/*
 * Declares the recent events as a stream, the same events grouped for a sort, and a single refresh
 * result.
 */
package app.event

import app.clusterapi.EventDTO
import app.clusterapi.EventResult
import io.reactivex.Flowable
import io.reactivex.Single
import io.reactivex.flowables.GroupedFlowable

/**
 * The events that the user opened recently.
 */
interface CalendarProvider {
    fun getRecentEvents(): Flowable<EventDTO>
    fun getGroupedEvents(eventSort: EventSort): Flowable<GroupedFlowable<EventGroupKey, EventDTO>>
    fun refreshEventsWithEventRepositoryResult(): Single<EventResult>
}
