package app.contactme

/**
 * The answer to a contact-me request: whether the exhibitor or speaker got it.
 */
data class ContactMeResult(val success: Boolean) {
    fun isSuccess(): Boolean = success
}
