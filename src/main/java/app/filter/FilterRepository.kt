package app.filter

import app.filter2.FilterValue
import app.filters.FilterLocalDataSource
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject

/**
 * Default [FilterStore] backed by [FilterLocalDataSource] and a subject that emits the
 * current selection.
 *
 * Saved values are written to [FilterLocalDataSource] and pushed to [selectionSubject]
 * so all observers receive them.
 *
 * [filterId] is forwarded to the default [FilterLocalDataSource].
 */
open class FilterRepository(
        filterId: String,
        protected open val localDataSource: FilterLocalDataSource = FilterLocalDataSource(filterId)
) : FilterStore {
    /**
     * One subject per repository, shared by every observeValues caller.
     */
    private var selectionSubject: BehaviorSubject<List<*>> = BehaviorSubject.create()

    override fun saveValues(values: List<FilterValue<*>>) {
        localDataSource.saveFilterValues(values)
        // Only the raw values reach observers; the FilterValue wrappers are dropped, and the list
        // keeps the order of the input.
        selectionSubject.onNext(values.map { it.value })
    }

    override fun removeFilter(filterName: String) {
        localDataSource.removeFilter(filterName)
    }

    override fun observeValues(defaults: List<FilterValue<*>>): Observable<List<*>> {
        // Loaded values are pushed into the same subject that saveValues feeds, so each call
        // re-emits the stored selection to every observer, not only this caller.
        localDataSource.loadFilterValues(defaults).subscribe { selectionSubject.onNext(it) }
        return selectionSubject
    }

    override fun clearValues() {
        // Clearing only marks category ids as applied; the stored filter values stay in place.
        localDataSource.markCategoryIdsApplied()
    }

    override fun hasActiveFilters(): Boolean = localDataSource.areCategoryIdsApplied()
}
