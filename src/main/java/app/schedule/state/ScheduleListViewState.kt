/*
 * Immutable state for the schedule list; with every field defaulted, an empty constructor gives an
 * idle, non-loading state.
 */
package app.schedule.state

import schedule.ScheduleItem

data class ScheduleListViewState(
    override val loading: Boolean = false,
    override val data: List<ScheduleItem>? = null,
    override val error: Throwable? = null,
    val position: Int? = null,
    val takeOverRenderState: RenderState = RenderState.Idle
) : LoadState<List<ScheduleItem>?>
