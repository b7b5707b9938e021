/*
 * Registration exception that may carry the Registration involved, plus a message and cause.
 */
package registration4

class RegistrationActionException(
    override val registration: Registration? = null,
    override val message: String? = null,
    override val cause: Throwable? = null
) : RegistrationException(registration, message, cause)
