/*
 * Holds one immutable snapshot of the login UI: the screen shown, per-field validation, progress
 * and input flags, the sent email and any error; the defaults form the initial state.
 */
package app.login

import auth.AuthConfig
import viewmodel.ViewState

data class LoginViewState(
        val viewScreen: ViewScreen = ViewScreen.Login,
        val config: AuthConfig = AuthConfig(),
        val emailInputState: ValidationResult = ValidationResult.Valid,
        val usernameInputState: ValidationResult = ValidationResult.Valid,
        val passwordInputState: ValidationResult = ValidationResult.Valid,
        val authenticationAttemptInProgress: Boolean = false,
        val inputDisabled: Boolean = false,
        val sentEmail: String = "",
        val emailResent: Boolean = false,
        val error: Throwable? = null
) : ViewState
