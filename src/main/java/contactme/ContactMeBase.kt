/*
 * Binds the contact-me view model base to its intent type, state type and the result action type
 * it emits.
 */
package contactme

import viewmodel.BaseViewModel
import app.contactme2.ContactMeAction
import app.contact.state.ContactMeAction as ContactMeResultAction
import app.contact.state.ContactMeState

abstract class ContactMeBase : BaseViewModel<ContactMeAction, ContactMeState, ContactMeResultAction>()
