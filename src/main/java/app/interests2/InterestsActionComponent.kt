/*
 * Registers the interests feature as an ActionEntry for InterestActionModel. A renderer, a model
 * source and a handler are each built lazily from the InterestsComponent. They are exposed through
 * the viewFactory, modelMapper and actionHandler2 getters, so none of them is constructed until
 * the host first reads one.
 */
package app.interests2

import android.content.Context
import app.action3.ActionRenderer
import action3.Action
import action3.ActionEntry
import action3.ActionHandler2
import action3.ActionHandler
import action3.ActionSource
import action3.ActionType
import action3.ActionViewBinder
import app.interests.InterestsFeature as InterestsAction
import app.interests.InterestsComponent
import interest.action.InterestActionModel
import interest.action.InterestActionSource
import app.interests.action.InterestActionHandler

open class InterestsActionComponent(
    private val context: Context,
    private val interestsComponent: InterestsComponent
) : ActionEntry<InterestActionModel> {

    override var actionHandler: ActionHandler<InterestActionModel>? = null

    /**
     * matcher is the aliased app.interests.InterestsFeature, while type below is the
     * InterestsFeature object of this package; these are two separate objects.
     */
    override val matcher: Action = InterestsAction

    private val renderer: ActionRenderer by lazy {
        ActionRenderer(context, interestsComponent.storage)
    }

    private val interestActionHandler: InterestActionHandler by lazy {
        InterestActionHandler(interestsComponent.analytics)
    }

    private val actionSource: InterestActionSource by lazy {
        InterestActionSource(interestsComponent.interactor)
    }

    override val viewFactory: ActionViewBinder<InterestActionModel>
        get() = renderer

    override val modelMapper: ActionSource<InterestActionModel>
        get() = actionSource

    override val actionHandler2: ActionHandler2<InterestActionModel>
        get() = interestActionHandler

    override val type: ActionType = InterestsFeature
}
