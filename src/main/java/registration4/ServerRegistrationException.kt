/*
 * Data access exception subtype that passes its message and cause straight up.
 */
package registration4

class ServerRegistrationException(
    override val message: String? = null,
    override val cause: Throwable? = null
) : DataAccessException(message, cause)
