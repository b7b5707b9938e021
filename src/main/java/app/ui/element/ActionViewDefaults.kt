/*
 * Pairs an Action2 with an ActionStyle in a new ActionElementViewDefinition.
 */
package app.ui.element

import action3.Action2
import action3.ActionStyle
import viewdefinition.ActionElementViewDefinition

fun create(action: Action2, actionViewStyle: ActionStyle) = ActionElementViewDefinition(action, actionViewStyle)
