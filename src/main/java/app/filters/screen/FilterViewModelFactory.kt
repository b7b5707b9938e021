/*
 * Builds FilterViewModel instances from the component and combiner given to this factory.
 */
package app.filters.screen

import androidx.lifecycle.ViewModel
import filters.FilterComponent
import viewmodel.BaseViewModelFactory

open class FilterViewModelFactory(protected open val filtersAppComponent: FilterComponent,
                                           protected open val transformer: FilterStateCombiner) : BaseViewModelFactory() {
    /**
     * Matches the exact class only, so subclasses of FilterViewModel fall to the else branch and
     * throw.
     */
    override fun <T : ViewModel> create(modelClass: Class<T>): T = when (modelClass) {
        FilterViewModel::class.java -> FilterViewModel(filtersAppComponent, transformer) as T
        else -> throw IllegalArgumentException("Unknown ViewModel $modelClass")
    }
}
