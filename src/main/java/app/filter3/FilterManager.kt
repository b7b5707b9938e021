/*
 * Contract for a set of filters identified by an id, exposing their stored values, the combined
 * predicate, whether any filter is active, and the filterables to filter.
 */
package app.filter3

import app.filter2.FilterValue
import app.timerange.Filterable
import io.reactivex.Observable

interface FilterManager {

    fun getId(): String

    fun predicateFlow(): Observable<(Filterable) -> Boolean>

    fun allValues(): Observable<List<*>>

    fun activeFlow(): Observable<Boolean>

    fun setValues(values: List<FilterValue<*>>)

    fun combinePredicates(currentValues: List<*>): (Filterable) -> Boolean

    fun observeFilterables(): Observable<List<Filterable>>

    val filters: List<Filter2<*, *>>

    fun filterSourceValues(): Observable<List<*>>
}
