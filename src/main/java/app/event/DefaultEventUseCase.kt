/*
 * Serves public events from the catalog, plain, sorted or grouped, and saves access times. Every
 * read goes through getAllEvents. It takes only the first list the catalog emits, posts whether
 * that list has any public event, and then flattens the list into single events. Public filtering,
 * sorting with the comparator from createListAdapter and grouping through createTimeSource are
 * applied on top of that stream.
 */
package app.event

import app.clusterapi.EventDTO
import app.clusterapi.EventResult
import app.multievent.MultiEventComponent
import io.reactivex.BackpressureStrategy
import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.Maybe
import io.reactivex.Single
import io.reactivex.flowables.GroupedFlowable
import java.util.Date
import kotlinx.coroutines.rx2.asFlowable
import kotlinx.coroutines.rx2.rxCompletable
import kotlinx.coroutines.rx2.rxSingle

class DefaultEventUseCase constructor(private val component: MultiEventComponent) : EventFilter {

    /**
     * Created once per instance from the component; getEvents(eventSort) asks it for a fresh
     * comparator on each call.
     */
    private val eventSortFactory: EventSortFactory = component.createListAdapter()

    private fun isSameEventId(eventId: String, eventDTO: EventDTO): Boolean {
        return eventDTO.id == eventId
    }

    private fun matchesEventId(eventId: String, eventDTO: EventDTO): Boolean {
        return eventDTO.id == eventId
    }

    private fun isPublic(eventDTO: EventDTO): Boolean {
        return !eventDTO.hasPrivateAccess
    }

    private fun getAllEvents(): Flowable<EventDTO> {
        return component.createCatalog().getEvents().asFlowable()
                // Completes after the first emitted list
                .compose { upstream: Flowable<List<EventDTO>> ->
                    Flowable.create<List<EventDTO>>({ emitter ->
                        emitter.setDisposable(upstream.subscribe(
                                { list ->
                                    emitter.onNext(list)
                                    // Completing right after the first list turns the catalog's
                                    // ongoing stream into a one-shot read. This lets sorted() and
                                    // firstOrError() downstream finish, because both wait for
                                    // upstream completion before they emit.
                                    emitter.onComplete()
                                },
                                { e -> emitter.onError(e) },
                                { emitter.onComplete() }
                        ))
                    }, BackpressureStrategy.LATEST)
                }
                .map { events -> events.checkHasPublicEvents() }
                .flatMapIterable { it }
    }

    private fun getPublicEvents(): Flowable<EventDTO> {
        return getAllEvents().filter { eventDTO -> isPublic(eventDTO) }
    }

    fun getEvents(eventSort: EventSort): Flowable<EventDTO> {
        return getPublicEvents().sorted(eventSortFactory.getComparator(eventSort))
    }

    override fun getEvents(): Flowable<EventDTO> {
        return getPublicEvents()
    }

    override fun getGroupedEvents(eventSort: EventSort): Flowable<GroupedFlowable<EventGroupKey, EventDTO>> {
        return getEvents(eventSort).compose(component.createTimeSource().group(eventSort))
    }

    override fun refreshEventsWithEventRepositoryResult(): Single<EventResult> {
        return rxSingle { component.createCatalog().refreshEvents() }
    }

    /**
     * Saves the accessed event
     */
    override fun eventAccessed(eventDTO: EventDTO): Completable {
        return rxCompletable {
            // The copy stamps the current time as accessDate, which the recent-events filter later
            // compares against its cutoff.
            val accessedEvent = eventDTO.copy(accessDate = Date())
            component.createCatalog().saveEvent(accessedEvent)
        }
    }

    override fun getEventById(eventId: String): Maybe<EventDTO> {
        // Searches all events, private ones included, unlike getEvents; the Maybe completes empty
        // when no id matches.
        return getAllEvents().filter { eventDTO -> matchesEventId(eventId, eventDTO) }
                .firstElement()
    }

    override fun observeEvent(eventId: String): Flowable<EventDTO> {
        // An empty id gives a stream that completes at once; otherwise a missing id ends the
        // stream with NoSuchElementException from firstOrError.
        return if (eventId.isEmpty()) {
            Flowable.empty()
        } else {
            getAllEvents().filter { eventDTO -> isSameEventId(eventId, eventDTO) }
                    .firstOrError()
                    .toFlowable()
        }
    }

    private fun List<EventDTO>.checkHasPublicEvents(): List<EventDTO> {
        // Posts a PublicEventCheck for the whole list, private events included, before any
        // filtering is applied.
        PublicEventCheck.checkForPublicEvents(this)
        return this
    }
}
