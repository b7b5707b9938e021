/*
 * Base runtime exception for registration errors, carrying an optional Registration, message and
 * cause.
 */
package registration4

/**
 * Base exception class for all Registration Exceptions.
 *
 * @property registration the Registration object causing the error.
 */
open class RegistrationException(
    open val registration: Registration? = null,
    override val message: String? = null,
    override val cause: Throwable? = null
) : RuntimeException() {

    /**
     * Equality compares only registration, message and cause, so instances of different subclasses
     * can be equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is RegistrationException) return false
        if (registration != other.registration) return false
        if (message != other.message) return false
        if (cause != other.cause) return false
        return true
    }

    /**
     * Hashes the same three fields, with null as 0, so hashes stay consistent with equals.
     */
    override fun hashCode(): Int {
        var result = registration?.hashCode() ?: 0
        result = 31 * result + (message?.hashCode() ?: 0)
        result = 31 * result + (cause?.hashCode() ?: 0)
        return result
    }
}
