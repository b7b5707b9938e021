package app.contactme.provider

import app.modules.BaseComponent
import contact.ContactMeRepository

/**
 * The contact-me component: the repository that sends contact-me requests.
 */
interface ContactMeProvider : BaseComponent {
    val api: ContactMeRepository
}
