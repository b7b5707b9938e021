package app.actions.layout

import app.actions.ActionType

/**
 * Both sets default to empty, so a missing section shows no actions.
 */
data class ActionLayoutConfig(
        val primaryActions: Set<ActionType> = emptySet(),
        val secondaryActions: Set<ActionType> = emptySet()
)
