package app.schedule4

import io.reactivex.Observable
import schedule2.NamedScheduleItem
import java.util.Locale
import app.sessions.SessionFetcher

/**
 * UseCase that combines multiple schedule item use cases together.
 *
 * This implementation retrieves sessions from all configured use cases using
 * `combineLatest()`, which emits whenever any source emits. The results
 * are merged into a single sorted list.
 *
 * IMPORTANT: Each use case must emit at least one value for combineLatest to emit.
 * Use cases should use `onErrorReturnItem()` or `onErrorResumeNext()` to ensure
 * they always emit (even on error).
 *
 * @property allTemporalItemUseCases List of use cases to combine
 */
open class CombinedScheduleUseCase(
    private val allTemporalItemUseCases: List<SessionSource>
) : SessionFetcher {

    /**
     * The combiner hands back untyped values, so the cast restores the element type without a
     * check.
     */
    @Suppress("UNCHECKED_CAST")
    override fun fetchSessions(): Observable<List<NamedScheduleItem>> {

        // With no sources the combined stream may never emit.
        val observables = allTemporalItemUseCases.map { it.sessions }


        return (Observable
            .combineLatest(
                observables,
                { it.toList() }
            )
            .cast(List::class.java) as Observable<List<List<NamedScheduleItem>>>)
            .map {
                sortItems(it)
            }

    }


    private fun sortItems(list: List<List<NamedScheduleItem>>) : List<NamedScheduleItem> {
        // Ties on start are broken by case-insensitive name; items equal on both keep their source
        // order, since the sort is stable.
        return list.toList().flatten().sortedWith(comparator)
    }

    protected open val comparator : Comparator<NamedScheduleItem> get() {
        // The default locale decides lowercasing, so name order can differ between devices.
        return compareBy ( NamedScheduleItem::timeStart, { it.name.lowercase(Locale.getDefault()) })

    }

}
