package app.event

import app.clusterapi.EventDTO
import app.clusterapi.EventResult
import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.Maybe
import io.reactivex.Single
import io.reactivex.flowables.GroupedFlowable

/**
 * The public events of the event list, and the lookup of any event by its id.
 */
interface EventFilter {
    fun getEvents(): Flowable<EventDTO>
    fun getGroupedEvents(eventSort: EventSort): Flowable<GroupedFlowable<EventGroupKey, EventDTO>>
    fun refreshEventsWithEventRepositoryResult(): Single<EventResult>
    fun eventAccessed(eventDTO: EventDTO): Completable
    fun getEventById(eventId: String): Maybe<EventDTO>
    fun observeEvent(eventId: String): Flowable<EventDTO>
}
