/*
 * Defines the login intents: start, cancel, credential login and field validation, screen
 * switches, and passwordless email requests.
 */
package app.login.action

import app.login.ViewScreen
import id.Intent

sealed class AuthAction : Intent {

    class Start : AuthAction()

    data class Login(
        val username: String,
        val password: String
    ) : AuthAction()

    data class ValidateUsername(
        val username: String
    ) : AuthAction()

    data class ValidatePassword(
        val password: String
    ) : AuthAction()

    data class UpdateInputView(
        val screen: ViewScreen
    ) : AuthAction()

    class Cancel : AuthAction()

    data class SendPasswordlessLoginEmail(
        val email: String,
        val resend: Boolean,
        val recaptchaToken: String? = null
    ) : AuthAction()

    data class ValidatePasswordlessLoginEmail(
        val email: String
    ) : AuthAction()

    /**
     * This equals is not final, so each data subclass still generates its own field-based equals
     * and hashCode. Only Start and Cancel use these, which makes any two Start instances equal,
     * and likewise any two Cancel instances.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        return true
    }

    override fun hashCode(): Int {
        return javaClass.hashCode()
    }
}
