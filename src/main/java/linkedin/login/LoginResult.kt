/*
 * Closed set of login outcomes: a profile with credentials, a cancel, a page load failure, or an
 * error with optional message and cause.
 */
package linkedin.login

import app.linkedin2.LinkedInCredentials
import app.linkedin3.Person

sealed class LoginResult {
    data class Success(val person: Person, val account: LinkedInCredentials) : LoginResult()
    object Cancelled : LoginResult()
    object LoadFailure : LoginResult()
    data class Error(val message: String? = null, val reason: Throwable? = null) : LoginResult()
}
