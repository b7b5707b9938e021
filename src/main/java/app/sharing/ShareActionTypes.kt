package app.sharing

import action3.ActionType

/** The action types of sharing. */
object ShareActionTypes {
    val SHARE: ActionType = object : ActionType {
        override val name = "share"
    }
}
