package app.action

import action3.Action2
import calendar.PageEntry
import id.Intent
import redux.ReduxEvent
import schedule2.AuthenticationState

sealed class AppAction : ReduxEvent, Intent {
    object Idle : AppAction()
    data class Action(val actionModel: Action2) : AppAction()
    data class AuthChange(val state: AuthenticationState) : AppAction()

    /**
     * Asks for a take-over action to be consumed, together with the action that follows it.
     *
     * @param takeOverAction The action to be consumed
     * @param nextAction The action that follows takeOverAction
     */
    data class ConsumeTakeOverAction(val takeOverAction: Action2, val nextAction: Action2) : AppAction()

    /**
     * Updates the position within the list
     */
    data class UpdatePosition(val position: PageEntry) : AppAction()

    // Actions without own data are equal when they are of the same class
    override fun equals(other: Any?): Boolean {
        /**
         * Instances of the same subclass are equal, so Idle stays equal to itself even after a
         * copy is deserialized.
         */
        if (this === other) return true
        /**
         * Data subclasses generate their own equals and hashCode, so this class-only comparison
         * applies just to subclasses without data.
         */
        if (javaClass != other?.javaClass) return false
        return true
    }

    override fun hashCode(): Int {
        // Matches equals: every instance of one subclass gets the same hash.
        return javaClass.hashCode()
    }
}
