package registration4

/**
 * Represents an 'expected' error response code from a server; registration actions might return
 * different items, et al.
 *
 * @property httpCode The HTTP status of the response.
 * @property remoteCode The server's error code, by which messages are mapped.
 */
class RemoteRegistrationException(
    val httpCode: Int? = null,
    val remoteCode: String? = null,
    associatedRegistration: Registration? = null,
    override val message: String? = null,
    source: Throwable? = null
) : RegistrationException(associatedRegistration, message, source)
