package app.contactme2

import action3.Action

sealed class ContactMeAction : Action {
    class Idle : ContactMeAction()

    /**
     * All fields are optional and may be null.
     */
    data class SubmitContactMe(
            val objId: String?,
            val subtype: String?,
            val contactMeReason: String?
    ) : ContactMeAction()
}
