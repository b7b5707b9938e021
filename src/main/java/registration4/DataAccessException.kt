/*
 * Registration exception for data access failures; it carries no Registration.
 */
package registration4

open class DataAccessException(
    override val message: String? = null,
    override val cause: Throwable? = null
) : RegistrationException(null, message, cause)
