package app.state3

import action3.Action2
import action3.ActionType
import com.pritelor.core.model.ObjectIdentifiable

/**
 * An identifiable model that holds actions by their type.
 */
interface MapState : ObjectIdentifiable {
    /**
     * The map may be null, and each action type holds at most one action.
     */
    fun getStates(): Map<ActionType, Action2>?

    fun withStates(states: Map<ActionType, Action2>?): MapState
}
