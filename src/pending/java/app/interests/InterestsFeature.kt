package app.interests

import actiontype.Action2
import actiontype.AtomicActionType
import app.interests.legacy.InterestState
import app.interests2.InterestsActionDefinition
import interest.action.InterestActionModel

/**
 * Interest action type, limited to actions whose interest is interested or locked
 */
object InterestsFeature : AtomicActionType(
        InterestsActionDefinition,
        InterestsFilter
) {

    /**
     * Keeps only interest actions in the Interested or Locked state. Any other action type, or any
     * other state, is excluded.
     */
    private object InterestsFilter : (Action2) -> Boolean {
        override fun invoke(action: Action2): Boolean = when (action) {
            is InterestActionModel -> action.interest.state in arrayOf(
                    InterestState.Interested,
                    InterestState.Locked
            )
            else -> false
        }
    }

}
