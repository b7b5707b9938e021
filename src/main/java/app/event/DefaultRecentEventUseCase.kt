/*
 * Lists the events the user accessed within the configured cache window, read once from the
 * catalog and then sorted or grouped. getEvents computes a cutoff from the injected calendar and
 * takes only the first catalog list. It then posts the public-event check, keeps the events
 * accessed after the cutoff and sorts them before flattening.
 */
package app.event

import app.clusterapi.EventDTO
import app.clusterapi.EventResult
import app.multievent.MultiEventComponent
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.Single
import io.reactivex.flowables.GroupedFlowable
import java.util.Calendar
import java.util.Date
import kotlinx.coroutines.rx2.asFlowable
import kotlinx.coroutines.rx2.rxSingle

/**
 * Event filter for user recent events
 */
class DefaultRecentEventUseCase constructor(
        private val component: MultiEventComponent,
        private val calendar: Calendar
) : CalendarProvider {

    private val eventSortFactory: EventSortFactory = component.createListAdapter()
    private val eventGroupFactory: EventGroupFactory = component.createTimeSource()

    override fun getRecentEvents(): Flowable<EventDTO> {
        return getEvents(EventSort(ListAdapter.RECENT))
    }

    override fun getGroupedEvents(eventSort: EventSort): Flowable<GroupedFlowable<EventGroupKey, EventDTO>> {
        // The grouping step receives events already sorted by the same eventSort.
        return getEvents(eventSort).compose(eventGroupFactory.group(eventSort))
    }

    override fun refreshEventsWithEventRepositoryResult(): Single<EventResult> {
        return rxSingle { component.createCatalog().refreshEvents() }
    }

    fun getEvents(eventSort: EventSort): Flowable<EventDTO> {
        val eventConfig = component.createConfig()
        val cacheDuration = eventConfig.getCacheDurationMillis()
        // The cutoff is fixed when getEvents is called, not on subscription; for example, a
        // calendar at 1,000,000 ms with a 600,000 ms cache gives a cutoff of 400,000 ms.
        val oldestDate = Date(calendar.timeInMillis - cacheDuration)

        return component.createCatalog().getEvents().asFlowable()
                // Completes after the first emitted list
                .compose { upstream: Flowable<List<EventDTO>> ->
                    Flowable.create<List<EventDTO>>({ emitter ->
                        emitter.setDisposable(upstream.subscribe(
                                { list ->
                                    emitter.onNext(list)
                                    // Completing after the first list makes each subscription a
                                    // single snapshot of the catalog rather than a live feed.
                                    emitter.onComplete()
                                },
                                { e -> emitter.onError(e) },
                                { emitter.onComplete() }
                        ))
                    }, BackpressureStrategy.LATEST)
                }
                .map { events -> events.filterAndSortEvents(eventSort, oldestDate) }
                .flatMapIterable { it }
    }

    private fun List<EventDTO>.filterAndSortEvents(eventSort: EventSort, oldestDate: Date): List<EventDTO> {
        PublicEventCheck.checkForPublicEvents(this)
        return this
                .filter { eventDTO ->
                    eventDTO.accessDate?.after(oldestDate) ?: false
                }
                .sortedWith(eventSortFactory.getComparator(eventSort))
    }
}
