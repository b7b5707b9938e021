/*
 * Holds the filter screen's load status, filter data, error and whether filters were applied, all
 * defaulting to empty or false.
 */
package app.filter.state

import app.filter4.FilterDataViewModel
import app.schedule.state.LoadState

data class FilterViewState(
    override val loading: Boolean = false,
    override val data: FilterDataViewModel? = null,
    override val error: Throwable? = null,
    val applied: Boolean = false
) : LoadState<FilterDataViewModel?>
