/*
 * Base for filter managers that fold a subclass's filters into one reactive predicate, with
 * selections kept in a FilterStore under filterId. allValues feeds predicateFlow, which rebuilds
 * the predicate on each emission, and also feeds activeFlow. Value lists follow the order of
 * filters after duplicate names are dropped.
 */
package app.filter3

import app.filter.FilterRepository
import app.filter.FilterStore
import app.filter2.FilterValue
import app.schedule3.DefaultScheduleConfig
import app.schedule3.ScheduleConfig
import app.timerange.Filterable
import io.reactivex.Observable

abstract class AbstractFilterManager(
    private val filterId: String,
    protected open val filterRepo: FilterStore = FilterRepository(filterId),
    protected open val config: ScheduleConfig = DefaultScheduleConfig()
) : FilterManager {

    protected abstract fun createFilters(): List<Filter2<*, *>>

    override fun getId(): String = filterId

    override fun setValues(values: List<FilterValue<*>>) {
        filterRepo.saveValues(values)
    }

    // Rebuilt on every access, keeping only the first filter of each name
    override val filters: List<Filter2<*, *>>
        get() = createFilters()
            .distinctBy { it.name }

    override fun predicateFlow(): Observable<(Filterable) -> Boolean> = allValues().map { combinePredicates(it) }

    override fun allValues(): Observable<List<*>> {
        // Repeated equal value lists are suppressed.
        return filterRepo.observeValues(filters.map { FilterValue(it.name, it.selectedValues) })
            .distinctUntilChanged()
    }

    // Active as soon as the stored values differ from the filters' default selections
    override fun activeFlow(): Observable<Boolean> =
        {
            if (!config.isTemporalFilterEnabled) {
                // Runs once per activeFlow call, before the observable is built, not on each
                // emission.
                filterRepo.removeFilter("SessionTemporalFilter")
            }
            allValues()
                .map { it != filters.map { it.selectedValues } }
        }()

    // A filterable passes only if every filter's predicate accepts it
    override fun combinePredicates(currentValues: List<*>): (Filterable) -> Boolean {
        // Values are matched to filters by index; with no filters, reduce throws
        // UnsupportedOperationException.
        return filters.mapIndexed { index, filter ->
            filter.matchesPredicate(currentValues[index])
        }.reduce { acc, filter -> { value: Filterable -> acc(value) && filter(value) } }
    }

    override fun filterSourceValues(): Observable<List<*>> =
        Observable.combineLatest(filters.map { it.valueFlow }) {
            it.toList()
        }
}
