/*
 * Holds the action types split into a primary and a secondary group, each empty by default.
 */
package app.actions.layout

import action3.ActionType

data class ActionLayoutConfig(
        val primaryActions: Set<ActionType> = emptySet(),
        val secondaryActions: Set<ActionType> = emptySet()
)
