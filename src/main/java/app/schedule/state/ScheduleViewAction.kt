/*
 * Reducers for the schedule screen that map the previous ScheduleViewState to the next. Reductions
 * driven by new content (Data, AuthStateChange) set dataChanged to true. Position and takeover
 * actions copy the previous state and set dataChanged to false. Position data is derived through a
 * PositionUpdater.
 */
package app.schedule.state

import action3.Action2
import calendar.PositionUpdater
import java.io.Serializable
import schedule.ScheduleDataViewModel
import schedule2.AuthenticationState
import viewmodel.StateReducer

sealed class ScheduleViewAction () : StateReducer<ScheduleViewState>(), Serializable {

    /**
     * Equality depends only on the concrete class, so all StartLoadingAction instances are equal.
     * The data subclasses generate their own field-based equals and hashCode, because this
     * override is not final.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        return true
    }

    override fun hashCode(): Int {
        return javaClass.hashCode()
    }

    class StartLoadingAction : ScheduleViewAction() {
        override fun reduce(previousState: ScheduleViewState): ScheduleViewState {
            // Only the initializer survives; data, position, auth state and takeover state go back
            // to their defaults.
            return ScheduleViewState(loading = true, initializer = previousState.initializer)
        }
    }

    class StopLoadingViewAction : ScheduleViewAction() {
        override fun reduce(previousState: ScheduleViewState): ScheduleViewState {
            // Same reset as StartLoadingAction, except that loading stays false.
            return ScheduleViewState(data = null, initializer = previousState.initializer)
        }
    }

    data class Error(private val reason: Throwable): ScheduleViewAction() {
        override fun reduce(previousState: ScheduleViewState): ScheduleViewState {
            // The initializer is dropped as well, so the next Data load runs the position update
            // without one.
            return ScheduleViewState(error = reason)
        }
    }

    data class Data(private val data: ScheduleDataViewModel, private val positionUpdater: PositionUpdater, private val authState: AuthenticationState): ScheduleViewAction() {
        override fun reduce(previousState: ScheduleViewState): ScheduleViewState {
            // The four-argument update works from the old data, the new data, the previous
            // position and the pending initializer. That makes this load the only consumer of the
            // initializer.
            return ScheduleViewState(loading = false, data = data, error = null,
                positionData = positionUpdater.update(previousState.data, data, previousState.positionData, previousState.initializer),
                dataChanged = true,
                takeOverRenderState = previousState.takeOverRenderState.render(),
                authState = authState,
                // Reset the initializer
                initializer = null)
        }
    }

    data class Position(private val positionUpdater: PositionUpdater): ScheduleViewAction() {
        override fun reduce(previousState: ScheduleViewState): ScheduleViewState {
            // The two-argument update re-derives position from the data already held, without
            // loading anything.
            return previousState.copy(
                positionData = positionUpdater.update(previousState.data, previousState.positionData),
                dataChanged = false,
                takeOverRenderState = previousState.takeOverRenderState.render())
        }
    }

    data class AddTakeOverAction(private val actionModel: Action2) : ScheduleViewAction() {
        override fun reduce(previousState: ScheduleViewState): ScheduleViewState =
            previousState.copy(
                positionData = previousState.positionData?.copy(updates = null),
                takeOverRenderState = previousState.takeOverRenderState.addAction(actionModel),
                dataChanged = false)
    }

    data class TakeOverActionConsumed(private val actionModel: Action2): ScheduleViewAction() {
        override fun reduce(previousState: ScheduleViewState): ScheduleViewState =
            previousState.copy(
                positionData = previousState.positionData?.copy(updates = null),
                takeOverRenderState = previousState.takeOverRenderState.dismissAction(actionModel),
                dataChanged = false)
    }

    data class AuthStateChange(val newAuthState: AuthenticationState): ScheduleViewAction() {
        override fun reduce(previousState: ScheduleViewState): ScheduleViewState {
            // Replaces each page's auth state only where one was already set. For example, pages
            // with [null, NOT_AUTHENTICATED] become [null, newAuthState].
            return previousState.copy(
                data = previousState.data?.copy(pages = previousState.data.pages.map {
                    it.copy(authState = if (it.authState == null) null else newAuthState)
                }),
                positionData = previousState.positionData?.copy(updates = null),
                dataChanged = true,
                takeOverRenderState = previousState.takeOverRenderState.render(),
                authState = newAuthState
            )
        }
    }
}
