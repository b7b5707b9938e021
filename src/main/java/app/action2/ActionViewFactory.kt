/*
 * Builds the view definition for a link action: an action with a null or blank URL goes to the
 * top-level create function, and any other action goes to the injected ViewDefinitionFactory.
 */
package app.action2

import android.content.Context
import app.linkaction2.LinkActionModel
import action3.ActionStyle
import action3.ActionViewBinder
import app.ui.element.create
import viewdefinition.ActionElementViewDefinition
import viewdefinition.ViewDefinitionFactory
import viewdefinition.ViewDefinitionStyle

open class ActionViewFactory(
        private val context: Context,
        private val viewDefinitionStyle: ViewDefinitionStyle,
        private val factory: ViewDefinitionFactory = ViewDefinitionFactory.factory
) : ActionViewBinder<LinkActionModel> {

    override fun createView(action: LinkActionModel, actionViewStyle: ActionStyle): ActionElementViewDefinition {
        // If the URL is null or blank, return a default view definition. Otherwise use a view definition factory.
        return if (action.url.isNullOrBlank()) {
            create(action, actionViewStyle)
        } else {
            // Only this branch uses the held context and viewDefinitionStyle; the blank-URL branch
            // builds from the action and its style alone.
            factory.createElementWithContext(context,
                action, actionViewStyle, viewDefinitionStyle)
        }
    }
}
