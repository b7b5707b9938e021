/*
 * Pairs an object identifier with its share state. Every instance reports the SHARE action type.
 */
package app.share

import action3.Action2
import action3.ActionType
import app.sharing.ShareActionTypes
import com.pritelor.core.model.ObjectIdentifier

data class ShareActionModel(
    override val model: ObjectIdentifier,
    val state: ShareActionState
) : Action2 {

    enum class ShareActionState { Loading, Loaded, Invoked, Empty }

    override val type: ActionType = ShareActionTypes.SHARE
}
