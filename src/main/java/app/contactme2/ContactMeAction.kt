/*
 * Defines the actions a contact-me view can send: an idle action and a contact-me submission.
 */
package app.contactme2

import intent.ViewIntent

sealed class ContactMeAction : ViewIntent {
    class Idle : ContactMeAction()

    data class SubmitContactMe(
            val objId: String?,
            val subtype: String?,
            val contactMeReason: String?
    ) : ContactMeAction()
}
