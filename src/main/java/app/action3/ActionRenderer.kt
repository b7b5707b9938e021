/*
 * Turns an interest action into a view definition by picking one of four builders. Actions whose
 * interest status is CannotBeInterested go to the plain create helper. Otherwise an idle request
 * uses the factory with no style. Every other state first gets a style from createStyle: cancelled
 * requests then take the context-free builder, and the rest take the context-aware one.
 */
package app.action3

import action3.ActionStyle
import action3.ActionViewBinder
import app.ui.element.create
import android.content.Context
import app.interests.action.InterestStrings
import app.interests.legacy.InterestState
import app.interests2.InterestsState
import app.resids.ColorIds
import interest.action.InterestActionModel
import viewdefinition.ActionElementViewDefinition
import viewdefinition.ViewDefinitionFactory
import viewdefinition.ViewDefinitionStyle

open class ActionRenderer(
    private val context: Context,
    private val config: InterestStrings,
    private val factory: ViewDefinitionFactory = ViewDefinitionFactory.factory
) : ActionViewBinder<InterestActionModel> {

    override fun createView(action: InterestActionModel, actionViewStyle: ActionStyle): ActionElementViewDefinition {
        if (action.interest.status != InterestState.CannotBeInterested) {
            if (action.state == InterestsState.InterestsIdle) {
                return factory.createElement(action, actionViewStyle)
            }
            val style = createStyle(action)
            return if (action.state is InterestsState.InterestsCancelled) {
                factory.createActionElement(action, actionViewStyle, style)
            } else {
                factory.createElementWithContext(context, action, actionViewStyle, style)
            }
        }
        return create(action, actionViewStyle)
    }

    /**
     * Subclasses may override this. It is reached only from createView, for non-idle actions whose
     * status is not CannotBeInterested.
     */
    protected open fun createStyle(action: InterestActionModel): ViewDefinitionStyle {
        val id = action.model.objectType.type
        // The cancelled check runs before the status switch, so a cancelled request on a Locked or
        // Interested action still gets thirdId with the loading message instead of its status
        // style.
        return if (action.state is InterestsState.InterestsCancelled) {
            ViewDefinitionStyle(ColorIds.thirdId, config.loadingMessage())
        } else when (action.interest.status) {
            InterestState.Interested -> ViewDefinitionStyle(ColorIds.firstId, config.removeMessage(id), active = true)
            InterestState.Locked -> ViewDefinitionStyle(ColorIds.secondId, config.lockedMessage(id), enabled = false, active = true)
            else -> ViewDefinitionStyle(ColorIds.thirdId, config.saveMessage(id))
        }
    }
}
