/*
 * Merges the manager's per-filter sources and values into a list of filter item models. Once both
 * streams have emitted, combineLatest re-emits whenever either one emits again.
 */
package app.filters.screen

import app.filter3.FilterManager
import app.filter4.FilterViewModel as FilterItemViewModel
import io.reactivex.Observable

open class FilterStateCombiner {
    open fun combineFilters(useCase: FilterManager) : Observable<List<FilterItemViewModel>> {
        return Observable.combineLatest(
            useCase.filterSourceValues(),
            useCase.allValues(),
            { sources: List<Any?>, values: List<Any?> ->
                val pairs: List<Pair<Any?, Any?>> = sources.zip(values)
                val items: MutableList<FilterItemViewModel> = ArrayList()
                for ((index, def) in useCase.filters.withIndex()) {
                    // A filter is dropped when its source or its value is null. Sources [a, null,
                    // c] with values [x, y, z] give items for filters 0 and 2 only, so the output
                    // list is shorter than useCase.filters.
                    val vm: FilterItemViewModel? = if ((pairs[index].first != null && pairs[index].second != null)) {
                        // A null title becomes an empty string.
                        FilterItemViewModel(
                            def.title ?: "",
                            def.kind,
                            def.name,
                            pairs[index].first!!,
                            pairs[index].second!!
                        )
                    } else {
                        null
                    }
                    if (vm != null) {
                        items.add(vm)
                    }
                }
                items
            }
        )

    }
}
