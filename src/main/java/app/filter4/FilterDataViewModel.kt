/*
 * Bundles filter entries with a maximum count, a current count and the counted items.
 */
package app.filter4

import app.timerange.Filterable

data class FilterDataViewModel(
    val filters: List<FilterViewModel>,
    val maxCount: Int,
    val currentCount: Int,
    val countList: List<Filterable>
)
