/*
 * Reducers for the schedule list screen: each action maps the previous ScheduleListViewState to
 * the next one. The loading, stop-loading and error actions build a fresh state, so they drop
 * data, position and takeover state. Data keeps only the takeover state, while the takeover and
 * position actions copy the previous state.
 */
package app.schedule.state

import action3.Action2
import java.io.Serializable
import schedule.ScheduleItem
import viewmodel.StateReducer

sealed class ScheduleListAction : StateReducer<ScheduleListViewState>(), Serializable {

    class LoadingAction() : ScheduleListAction() {
        override fun reduce(previousState: ScheduleListViewState): ScheduleListViewState {
            return ScheduleListViewState(loading = true)
        }
    }

    class StopLoadingAction() : ScheduleListAction() {
        override fun reduce(previousState: ScheduleListViewState): ScheduleListViewState {
            return ScheduleListViewState(loading = false)
        }
    }

    data class Error(private val reason: Throwable): ScheduleListAction() {
        override fun reduce(previousState: ScheduleListViewState): ScheduleListViewState {
            return ScheduleListViewState(loading = false, error = reason)
        }
    }

    data class Data(private val data: List<ScheduleItem>): ScheduleListAction() {
        override fun reduce(previousState: ScheduleListViewState): ScheduleListViewState {
            // Position goes back to null on new data, while the takeover state is carried over
            // through render().
            return ScheduleListViewState(loading = false, data = data, error = null,
                takeOverRenderState = previousState.takeOverRenderState.render())
        }
    }

    data class AddTakeOverAction(private val actionModel: Action2) : ScheduleListAction() {
        override fun reduce(previousState: ScheduleListViewState): ScheduleListViewState =
            previousState.copy(takeOverRenderState = previousState.takeOverRenderState.addAction(actionModel))
    }

    data class TakeOverActionConsumed(private val actionModel: Action2): ScheduleListAction() {
        override fun reduce(previousState: ScheduleListViewState): ScheduleListViewState =
            previousState.copy(takeOverRenderState = previousState.takeOverRenderState.dismissAction(actionModel))
    }

    internal data class Position(private val position: Int?) : ScheduleListAction() {
        override fun reduce(previousState: ScheduleListViewState): ScheduleListViewState {
            // Unlike Data, this keeps the loaded items and any error, and a null position is
            // stored as it is.
            return previousState.copy(loading = false, position = position,
                takeOverRenderState = previousState.takeOverRenderState.render())
        }
    }
}
