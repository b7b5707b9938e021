/*
 * Defines the interests action type by pairing the interests action definition with a filter. The
 * filter accepts only InterestActionModel actions whose interest status is Interested or Locked,
 * and rejects every other action.
 */
package app.interests

import action3.Action2
import action3.Action
import app.interests.legacy.InterestState
import app.interests2.InterestsFeature as InterestsActionDefinition
import interest.action.InterestActionModel

/**
 * Interest action type, limited to actions whose interest is interested or locked
 */
object InterestsFeature : Action(
        InterestsActionDefinition,
        InterestsFilter
) {

    private object InterestsFilter : (Action2) -> Boolean {
        override fun invoke(action: Action2): Boolean = when (action) {
            is InterestActionModel -> action.interest.status in arrayOf(
                    InterestState.Interested,
                    InterestState.Locked
            )
            else -> false
        }
    }

}
