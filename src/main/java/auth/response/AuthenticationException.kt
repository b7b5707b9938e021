package auth.response

import com.github.scribejava.core.exceptions.OAuthException

/**
 * Exception thrown when an authentication response cannot be parsed or verified.
 *
 * For instance, when the callback response of an authorization request has no fragment parameters.
 */
class AuthenticationException(message: String? = null, cause: Exception? = null) : OAuthException(message, cause)
