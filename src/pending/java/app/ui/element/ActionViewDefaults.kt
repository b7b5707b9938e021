package app.ui.element

import action.Action
import action3.ActionStyle
import viewdefinition.ActionElementViewDefinition

/**
 * Pairs an action with its style in a view definition.
 */
fun create(action: Action, actionViewStyle: ActionStyle) = ActionElementViewDefinition(action, actionViewStyle)
