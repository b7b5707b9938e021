package registration4

/**
 * Represents an 'expected' error response code from a server; registration actions might return
 * different items, et al.
 *
 * @param code The error code.
 * @property identifier The locator identifier of the object we are registering for.
 */
class RemoteRegistrationException(
    code: Int? = null,
    val identifier: String? = null,
    override val registration: Registration? = null,
    override val message: String? = null,
    override val cause: Throwable? = null
) : RegistrationException(registration, message, cause)
