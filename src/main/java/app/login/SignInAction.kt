/*
 * Login screen actions, each a reducer that builds a new LoginViewState from the previous one.
 * Every reducer except ConfigLoaded keeps the previous config, while ConfigLoaded replaces it.
 * Each action decides which other fields carry over, and any field it does not pass takes
 * LoginViewState's default value instead of its previous one.
 */
package app.login

import auth.AuthConfig
import viewmodel.StateReducer

sealed class SignInAction : StateReducer<LoginViewState>() {

    /**
     * Returns to the Login screen keeping only config; inputs, sent email and error take their
     * defaults.
     */
    class Cleared : SignInAction() {

        override fun reduce(previousState: LoginViewState): LoginViewState {
            return LoginViewState(
                ViewScreen.Login,
                previousState.config
            )
        }
    }

    /**
     * Keeps nothing from the previous state, including config, and holds only the loaded config
     * and target screen.
     */
    data class ConfigLoaded(
        val config: AuthConfig,
        val newScreen: ViewScreen
    ) : SignInAction() {

        override fun reduce(previousState: LoginViewState): LoginViewState {
            return LoginViewState(
                newScreen,
                config
            )
        }
    }

    data class Screen(
        val newScreen: ViewScreen,
        val error: Throwable? = null
    ) : SignInAction() {

        /**
         * authenticationAttemptInProgress is true only when moving to Home. The error is replaced
         * by this action's own, null by default, so a plain screen change clears a previous error;
         * inputDisabled and emailResent are not carried.
         */
        override fun reduce(previousState: LoginViewState): LoginViewState {
            return LoginViewState(
                newScreen,
                previousState.config,
                emailInputState = previousState.emailInputState,
                usernameInputState = previousState.usernameInputState,
                passwordInputState = previousState.passwordInputState,
                authenticationAttemptInProgress = newScreen == ViewScreen.Home,
                sentEmail = previousState.sentEmail,
                error = error
            )
        }
    }

    data class EmailSent(val email: String, val resent: Boolean) : SignInAction() {

        /**
         * Moves to Splash, recording the email and resent flag; all three input states take their
         * defaults.
         */
        override fun reduce(previousState: LoginViewState): LoginViewState {
            return LoginViewState(
                viewScreen = ViewScreen.Splash,
                config = previousState.config,
                sentEmail = email,
                emailResent = resent
            )
        }
    }

    data class RecaptchaChallenged(val email: String, val resent: Boolean) : SignInAction() {
        /**
         * Same as EmailSent except that the target screen is Onboarding.
         */
        override fun reduce(previousState: LoginViewState): LoginViewState {
            return LoginViewState(
                viewScreen = ViewScreen.Onboarding,
                config = previousState.config,
                sentEmail = email,
                emailResent = resent
            )
        }
    }

    data class EmailValidated(val inputState: ValidationResult) : SignInAction() {
        /**
         * Keeps the screen and config, but the username and password states, sentEmail and error
         * are not passed, so they revert to defaults.
         */
        override fun reduce(previousState: LoginViewState): LoginViewState {
            return LoginViewState(
                viewScreen = previousState.viewScreen,
                config = previousState.config,
                emailInputState = inputState
            )
        }
    }

    data class UsernameValidated(val inputState: ValidationResult) : SignInAction() {
        /**
         * Carries the password state next to the new username state; the email state, sentEmail
         * and error are not carried.
         */
        override fun reduce(previousState: LoginViewState): LoginViewState {
            return LoginViewState(
                viewScreen = previousState.viewScreen,
                config = previousState.config,
                usernameInputState = inputState,
                passwordInputState = previousState.passwordInputState
            )
        }
    }

    data class PasswordValidated(val inputState: ValidationResult) : SignInAction() {
        /**
         * Mirror of UsernameValidated: carries the username state and drops the email state,
         * sentEmail and error.
         */
        override fun reduce(previousState: LoginViewState): LoginViewState {
            return LoginViewState(
                viewScreen = previousState.viewScreen,
                config = previousState.config,
                usernameInputState = previousState.usernameInputState,
                passwordInputState = inputState
            )
        }
    }

    class SubmitStarted : SignInAction() {

        /**
         * Disables input while keeping all three input states and sentEmail; the error is not
         * passed, so it reverts to its default.
         */
        override fun reduce(previousState: LoginViewState): LoginViewState {
            return LoginViewState(
                previousState.viewScreen,
                previousState.config,
                emailInputState = previousState.emailInputState,
                usernameInputState = previousState.usernameInputState,
                passwordInputState = previousState.passwordInputState,
                inputDisabled = true,
                sentEmail = previousState.sentEmail
            )
        }
    }

    class Submitted : SignInAction() {

        /**
         * Marks an attempt in progress with input disabled; unlike SubmitStarted, it carries
         * neither the email state nor sentEmail.
         */
        override fun reduce(previousState: LoginViewState): LoginViewState {
            return LoginViewState(
                previousState.viewScreen,
                previousState.config,
                usernameInputState = previousState.usernameInputState,
                passwordInputState = previousState.passwordInputState,
                authenticationAttemptInProgress = true,
                inputDisabled = true
            )
        }
    }

    data class Error(val reason: Throwable): SignInAction() {

        /**
         * Keeps the screen, inputs and sentEmail, but inputDisabled and
         * authenticationAttemptInProgress are not passed, so they take their defaults instead of
         * staying as before.
         */
        override fun reduce(previousState: LoginViewState): LoginViewState {
            return LoginViewState(
                viewScreen = previousState.viewScreen,
                config = previousState.config,
                emailInputState = previousState.emailInputState,
                usernameInputState = previousState.usernameInputState,
                passwordInputState = previousState.passwordInputState,
                sentEmail = previousState.sentEmail,
                error = reason
            )
        }
    }
}
