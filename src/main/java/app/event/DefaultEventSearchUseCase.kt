package app.event

import app.multievent.MultiEventComponent
import app.clusterapi.EventDTO
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.FlowableEmitter
import io.reactivex.schedulers.Schedulers
import org.reactivestreams.Publisher
import kotlinx.coroutines.rx2.asFlowable
import app.util.AppUtil
import java.util.Locale

/**
 * Default implementation of [DetailProvider] for event search functionality.
 *
 * Provides case-insensitive searching across event titles and cities with special handling
 * for private code matching. Filtering runs in parallel on the IO scheduler.
 *
 * @property component MultiEventComponent providing access to event data
 */
class DefaultEventSearchUseCase(private val component: MultiEventComponent) : DetailProvider {

    /**
     * Creates a reactive search stream that filters events based on user input.
     *
     * Only processes non-empty queries and outputs the search results as a Publisher.
     *
     * @param upstream Flowable stream containing search queries
     * @return Publisher of matching events
     */
    override fun apply(upstream: Flowable<String>): Publisher<EventDTO> =
            upstream.filter { value -> value.isNotEmpty() }.switchMap { query -> search(query) }

    /**
     * Emits all available events from the event repository.
     *
     * Only the first emitted list is used and converted to individual event emissions.
     *
     * @return Flowable stream of all available events
     */
    private fun getEvents(): Flowable<EventDTO> =
            // Take only the first emitted list, whether or not the source is asynchronous
            component
                    .createCatalog()
                    .getEvents()
                    .asFlowable()
                    .compose { upstream -> bufferLatest(upstream) }
                    .flatMapIterable { it }

    /**
     * Emits the first list from a source Flowable and then completes.
     *
     * @param flowable Source Flowable of event lists
     * @return Flowable that emits the first event list
     */
    private fun bufferLatest(
            flowable: Flowable<List<EventDTO>>
    ): Flowable<List<EventDTO>> =
            Flowable.create({ forwardEvents(flowable, it) }, BackpressureStrategy.LATEST)

    /**
     * Forwards events from source to emitter.
     */
    private fun forwardEvents(
            flowable: Flowable<List<EventDTO>>,
            emitter: FlowableEmitter<List<EventDTO>>,
    ) {
        // The source subscription is tied to the emitter, so it ends on cancellation or once
        // emitList completes right after the first list.
        emitter.setDisposable(flowable.subscribe(
                { emitList(emitter, it) },
                { emitError(emitter, it) },
                { emitComplete(emitter) },
        ))
    }

    private fun emitList(emitter: FlowableEmitter<List<EventDTO>>, list: List<EventDTO>) {
        // Completing just after the first list turns an endless repository stream into a one-shot
        // snapshot. Later list emissions go to an emitter that has already finished.
        emitter.onNext(list)
        emitter.onComplete()
    }

    private fun emitError(emitter: FlowableEmitter<List<EventDTO>>, it: Throwable) {
        emitter.onError(it)
    }

    private fun emitComplete(emitter: FlowableEmitter<List<EventDTO>>) {
        // A source that completes without a list gives an empty search result.
        emitter.onComplete()
    }

    /**
     * Performs the actual search on a query.
     *
     * 1. Fetch event list
     * 2. Parallelize filtering
     * 3. Execute filtering on IO thread
     * 4. Return sequential results
     *
     * @param query Search query string
     * @return Flowable emitting matching events
     */
    fun search(query: String): Flowable<EventDTO> =
            getEvents()
                    .parallel()
                    .runOn(Schedulers.io())
                    .filter { matchesEvent(query, it) }
                    .sequential()

    /**
     * Evaluates if an event satisfies the search criteria.
     *
     * Fields checked:
     * - Title
     * - City
     * - Private Code (if private)
     * - Alternate Codes (if private)
     *
     * @param query Search query (converted to lower case)
     * @param event Event to check
     * @return true if the query matches any relevant event fields
     */
    private fun matchesEvent(query: String, event: EventDTO): Boolean {
        // Every field is lowercased with the default locale, so matching is case-insensitive for
        // that locale.
        val input = query.lowercase(Locale.getDefault())
        val title = event.title.orEmpty().lowercase(Locale.getDefault())
        val classification = event.city.orEmpty().lowercase(Locale.getDefault())
        // Private events match only an exact code, never a partial title or city, so a search
        // alone cannot find them.
        return when {
            // If the event is private, we have to check the private code
            event.hasPrivateAccess -> {
                // A null privateCode becomes "", but the empty query never gets here because apply
                // filters out empty strings.
                event.privateCode.orEmpty().lowercase(Locale.getDefault()) == input ||
                        event.privateCodes.map { it.lowercase(Locale.getDefault()) }.contains(input)
            }
            // Otherwise checking for containment in the title and/or classification
            else ->
                    AppUtil.hasText(title) && title.contains(input) ||
                            AppUtil.hasText(classification) && classification.contains(input)
        }
    }
}
