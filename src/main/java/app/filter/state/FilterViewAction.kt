/*
 * Defines the actions that move the filter screen's FilterViewState forward, each computing a new
 * state from the previous one in reduce. Loading and Error replace the whole state, and the other
 * actions copy it and change only data or the applied flag. Filters are matched by list position,
 * so UpdateValues, UpdateFilterState and Count all depend on the order of data.filters.
 */
package app.filter.state

import app.filter4.FilterDataViewModel
import app.filter4.FilterViewModel
import app.timerange.Filterable
import java.io.Serializable
import viewmodel.StateReducer

sealed class FilterViewAction: StateReducer<FilterViewState>(), Serializable {

    class Loading: FilterViewAction() {
        /**
         * Starts from a fresh state, so any loaded data, error and applied flag are dropped.
         */
        override fun reduce(previousState: FilterViewState): FilterViewState {
            return FilterViewState(loading = true)
        }
    }

    class Save(private val saveFunction: (List<FilterViewModel>) -> Unit): FilterViewAction() {
        /**
         * The save callback runs inside reduce and is skipped when data or filters is null, but
         * applied becomes true either way.
         */
        override fun reduce(previousState: FilterViewState): FilterViewState {
            previousState.data?.filters?.also { filters ->
                saveFunction.invoke(filters)
            }
            return previousState.copy(applied = true)
        }
    }

    class SetFilterData(private val filterData: FilterDataViewModel): FilterViewAction() {
        override fun reduce(previousState: FilterViewState): FilterViewState {
            // Clears any earlier error but leaves applied as it was.
            return previousState.copy(loading = false, data = filterData, error = null)
        }
    }

    data class UpdateValues(val newValues: List<Any>) : FilterViewAction() {
        override fun reduce(previousState: FilterViewState): FilterViewState {
            // newValues[index] pairs values with filters by position. With three filters and two
            // values, index 2 throws IndexOutOfBoundsException, and extra values are ignored.
            val newFilters = previousState.data?.filters?.mapIndexed { index, filter ->
                filter.copy(currentValue = newValues[index], valueUpdated = true)
            }
            var newData = previousState.data;
            if (newFilters != null && newData != null) {
                newData = newData.copy(filters = newFilters)
            }
            return previousState.copy(data = newData)
        }
    }

    data class UpdateFilterState(
        val index: Int,
        val newState: Any
    ) : FilterViewAction() {
        override fun reduce(previousState: FilterViewState): FilterViewState {
            // An index outside the filter list matches nothing, so the filters come back
            // unchanged.
            val newFilters = previousState.data?.filters?.mapIndexed { filterIndex, filter ->
                if (filterIndex == index) {
                    filter.copy(state = newState)
                } else {
                    filter
                }
            }
            var newData = previousState.data;
            if (newFilters != null && newData != null) {
                newData = newData.copy(filters = newFilters)
            }
            return previousState.copy(data = newData)
        }
    }

    data class Count(val filterIndex: Int, val newValue: Any, val filterPredicate: (List<*>) -> ((Filterable) -> Boolean)): FilterViewAction() {
        override fun reduce(previousState: FilterViewState): FilterViewState {
            var newData = previousState.data
            val newFilters = newData?.filters?.mapIndexed { index, filter ->
                if (index == filterIndex) {
                    filter.copy(currentValue = newValue, valueUpdated = false)
                } else {
                    filter
                }
            }

            if (newFilters != null && newData != null) {
                val currentValues = newFilters.map { it.currentValue }
                // The predicate is built from every filter's current value in list order. If 4 of
                // 10 countList entries pass it, currentCount becomes 4. valueUpdated is set to
                // false here, unlike in UpdateValues.
                val predicate = filterPredicate.invoke(currentValues)
                val currentCount = newData.countList.filter(predicate).size
                newData = newData.copy(filters = newFilters, currentCount = currentCount)
            }
            return previousState.copy(data = newData)
        }
    }

    data class Error(private val reason: Throwable) : FilterViewAction() {
        override fun reduce(previousState: FilterViewState): FilterViewState {
            // Replaces the state, discarding data and applied along with loading.
            return FilterViewState(loading = false, error = reason)
        }
    }
}
