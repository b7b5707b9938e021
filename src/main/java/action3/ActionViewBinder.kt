/*
 * Builds an ActionElementViewDefinition for one action in the requested ActionStyle.
 */
package action3

import viewdefinition.ActionElementViewDefinition

interface ActionViewBinder<T : Action2> {
    fun createView(action: T, style: ActionStyle): ActionElementViewDefinition
}
