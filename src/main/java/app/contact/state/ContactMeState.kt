/*
 * View state for the contact-me screen: the send outcome (null if unknown) and the loading stage.
 */
package app.contact.state

import app.contactrequest.LoadingState
import viewmodel.ViewState

class ContactMeState(
        val sent: Boolean? = null,
        contactMeStatus: String = "",
        val loadingState: LoadingState
) : ViewState
