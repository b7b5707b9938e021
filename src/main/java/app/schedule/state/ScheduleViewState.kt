/*
 * Immutable state for the schedule screen, combining loaded data with position data, takeover
 * rendering and auth status. dataChanged marks whether the last reduction came from new content.
 * The defaults describe an idle, unauthenticated state.
 */
package app.schedule.state

import calendar.PositionDataViewModel
import navigation4.ListQuery
import schedule.ScheduleDataViewModel
import schedule2.AuthenticationState

data class ScheduleViewState(
    override val loading: Boolean = false,
    override val data: ScheduleDataViewModel? = null,
    override val error: Throwable? = null,
    val positionData: PositionDataViewModel? = null,
    val dataChanged: Boolean = false,
    val takeOverRenderState: RenderState = RenderState.Idle,
    val authState: AuthenticationState = AuthenticationState.NOT_AUTHENTICATED,
    // Used to initialize the position data on the next data load
    val initializer: ListQuery? = null
) : LoadState<ScheduleDataViewModel?>
