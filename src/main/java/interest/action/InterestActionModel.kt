/*
 * Pairs an Interest with an InterestsState as an Action2, taking the model identifier from the
 * interest and fixing the action type to InterestsFeature.
 */
package interest.action

import action3.Action2
import action3.ActionType
import app.interests.legacy.Interest
import app.interests2.InterestsFeature
import app.interests2.InterestsState
import com.pritelor.core.model.ObjectIdentifier

data class InterestActionModel(val interest: Interest, val state: InterestsState) : Action2 {

    override val model: ObjectIdentifier = interest.objectIdentifier

    override val type: ActionType = InterestsFeature
}
