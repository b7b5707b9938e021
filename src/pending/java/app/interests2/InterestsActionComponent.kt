package app.interests2

import android.content.Context
import app.action3.ActionRenderer
import app.actions.Action
import app.actions.ActionComponent
import app.actions.ActionFactory
import app.actions.ActionHandler
import app.actions.ActionSource
import app.actions.ActionType
import app.actions.ActionViewBinder
import app.interests.InterestsAction
import app.interests.InterestsComponent
import interest.action.InterestActionModel
import interest.action.InterestActionSource
import app.interests.action.InterestActionHandler

/**
 * Wires the interests renderer, handler and source; each is built lazily on first access.
 */
internal open class InterestsActionComponent(
    private val context: Context,
    private val interestsComponent: InterestsComponent
) : ActionComponent<InterestActionModel> {

    override var handler: ActionHandler<InterestActionModel>? = null

    override val action: Action = InterestsAction

    private val renderer: ActionRenderer by lazy {
        ActionRenderer(context, interestsComponent.storage)
    }

    private val actionHandler: InterestActionHandler by lazy {
        InterestActionHandler(interestsComponent.analytics)
    }

    private val actionSource: InterestActionSource by lazy {
        InterestActionSource(interestsComponent.interactor)
    }

    /**
     * The same lazy renderer is returned on every access.
     */
    override val binder: ActionViewBinder<InterestActionModel>
        get() = renderer

    override val source: ActionSource<InterestActionModel>
        get() = actionSource

    /**
     * The factory role is filled by the interest action handler.
     */
    override val factory: ActionFactory<InterestActionModel>
        get() = actionHandler

    override val type: ActionType = InterestsFeature
}
