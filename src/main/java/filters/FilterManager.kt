/*
 * Declares how filter providers and their text strings are registered by filter id, and how
 * filters, strings and view factories are looked up by id.
 */
package filters

import app.filter3.FilterManager as Filter
import app.filters.screen.FilterViewFactory
import app.filters2.FilterStrings

interface FilterManager {

    fun registerProvider(
        filterId: String,
        provider: () -> Filter
    )

    fun getFilter(
        filterId: String
    ): Filter?

    fun registerSemantics(
        filterId: String,
        semantics: FilterStrings
    )

    fun getSemantics(
        filterId: String?
    ): FilterStrings

    fun getFilterDefinition(
        filterId: String?
    ): FilterViewFactory

}
