package app.filter3

import app.timerange.Filterable
import io.reactivex.Observable
import viewtypes.ViewType

/**
 * D is the type of the source data pushed by valueFlow; S is the type of the selected values.
 */
interface Filter2<D, S> {

    // Unique name for the filter
    val name: String

    // Can be used to fill the UI
    val kind: ViewType

    // Holds the currently selected values
    val selectedValues: S

    // A nullable title of the filter
    val title: String?

    // Pushes data as they become available
    val valueFlow: Observable<D>

    // Predicate that will be used to filter a given Filterable
    fun matchesPredicate(value: Any?): (Filterable) -> Boolean

}
