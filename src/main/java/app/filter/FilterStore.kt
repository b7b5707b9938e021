package app.filter

import app.filter2.FilterValue
import io.reactivex.Observable

/**
 * Contract for persisting and reactively streaming filter selections.
 *
 * Implementations are responsible for:
 * - Writing the selected values via [saveValues].
 * - Emitting the current values to all active [observeValues] callers whenever they change.
 */
interface FilterStore {

    /**
     * Persist the given list of filter values as the user's current selection.
     * Implementations should also emit an update on the stream returned by [observeValues].
     */
    fun saveValues(values: List<FilterValue<*>>)

    /** Removes filter for filterName */
    fun removeFilter(filterName: String)

    /**
     * Return an observable that emits the current selected raw values (list of objects)
     * whenever the selection changes.
     *
     * @param defaults default [FilterValue] list used when loading the stored values.
     */
    fun observeValues(defaults: List<FilterValue<*>>): Observable<List<*>>

    /**
     * Resets the active-filter state that hasActiveFilters reports.
     */
    fun clearValues()

    /**
     * Gets if any filter is active.
     */
    fun hasActiveFilters(): Boolean
}
