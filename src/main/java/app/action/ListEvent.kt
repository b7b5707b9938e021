package app.action

import action3.Action2
import id.Intent
import redux.ReduxEvent
import schedule.model.SessionsFilter

sealed class ListEvent : ReduxEvent, Intent {

    /**
     * Single shared state to begin with, before any load or position update.
     */
    object Initial : ListEvent()
    /**
     * Asks for a take-over action to be consumed, together with the action that follows it.
     *
     * @param takeOverAction The action to be consumed
     * @param nextAction The action that follows takeOverAction
     */
    data class ConsumeListTakeOver(val takeOverAction: Action2, val nextAction: Action2) : app.action.ListEvent()
    data class ListAction(val actionModel: Action2) : app.action.ListEvent()
    /**
     * Each filter value makes a distinct event, since data class equality compares the filter.
     */
    data class Load(val filter: SessionsFilter) : app.action.ListEvent()

    /**
     * Updates the position within the list
     */
    data class UpdateListPosition(val position: Int? = null) : app.action.ListEvent()
}
