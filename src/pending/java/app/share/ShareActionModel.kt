package app.share

import app.actions.ActionModel
import action3.ActionType
import app.sharing.ShareActionTypes
import com.pritelor.core.model.ObjectIdentifier

data class ShareActionModel(
    override val objectIdentifier: ObjectIdentifier,
    val state: ShareActionState
) : ActionModel {

    /**
     * Empty marks objects that cannot be shared.
     */
    enum class ShareActionState { Loading, Loaded, Invoked, Empty }

    /**
     * Every share model reports the SHARE action type.
     */
    override val type: ActionType = ShareActionTypes.SHARE
}
