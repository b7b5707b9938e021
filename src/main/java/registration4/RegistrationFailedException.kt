/*
 * Registration exception for failed registrations, with a message and cause but no Registration.
 */
package registration4

open class RegistrationFailedException(
    override val message: String? = null,
    override val cause: Throwable? = null
) : RegistrationException(null, message, cause)
