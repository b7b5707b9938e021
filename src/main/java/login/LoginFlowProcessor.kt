/*
 * Turns login intents into streams of SignInAction results. processIntent sends each AuthAction to
 * one protected open handler, which calls a session, authenticator, store or API obtained from
 * authProvider and maps each raw result into a SignInAction through a private mapper. Login, the
 * email send and the config load first emit a marker action through startWith. Analytics events
 * are tracked as soon as a handler is called, before anything subscribes, and only the config
 * stream turns errors into an Error action, after which it ends.
 */
package login

import app.analytics2.Event
import app.analytics2.EventTracker
import app.config.SemanticStrings
import app.di.ResourceProvider
import app.login.LoginViewState
import app.login.SignInAction
import app.login.ViewScreen
import app.login.action.AuthAction
import auth.AuthConfig
import io.reactivex.Observable
import validation.ValidationResult
import validation.ValidationStatus

/**
 * Subclasses may override authProvider, and eventCode is passed unchanged as the first argument of
 * every sendLoginEmail call.
 */
open class LoginFlowProcessor(protected open val authProvider: ResourceProvider,
                         private val analyticsTrackUseCase: EventTracker,
                         private val eventCode: String) : LoginViewModel() {

    /**
     * processIntent routes Start to authConfigUpdates, so the starting intent yields the config
     * stream, which begins with Cleared.
     */
    override val initialIntent: AuthAction = AuthAction.Start()
    override val initialState: LoginViewState = LoginViewState()

    /**
     * The when has no else branch, so it compiles only while it covers every AuthAction subtype,
     * and a new subtype needs a branch here. Every branch returns Observable<SignInAction>.
     */
    override fun processIntent(intent: AuthAction) =
        when (intent) {
            is AuthAction.Start -> authConfigUpdates()
            is AuthAction.ValidatePasswordlessLoginEmail -> validateEmailInput(intent)
            is AuthAction.SendPasswordlessLoginEmail -> passwordlessLogin(intent)
            is AuthAction.ValidateUsername -> validateUsernameInput(intent)
            is AuthAction.ValidatePassword -> validatePasswordInput(intent)
            is AuthAction.Login -> authenticate(intent)
            is AuthAction.Cancel -> cancelAuthentication(intent)
            is AuthAction.UpdateInputView -> showScreen(intent)
        }

    /**
     * A failed login routes to the ResetPassword screen rather than emitting Error.
     */
    private fun toAuthenticationState(authenticationSuccess: Boolean): SignInAction =
        if (authenticationSuccess)
            SignInAction.Screen(ViewScreen.Home)
        else
            SignInAction.Screen(ViewScreen.ResetPassword)

    /**
     * Idle becomes EmailSent and Passed becomes RecaptchaChallenged, and both carry the intent's
     * email and resend flag. Checking becomes a Screen action with a Throwable built from the
     * generic login error message.
     */
    private fun mapPasswordlessResult(intent: AuthAction.SendPasswordlessLoginEmail, result: ValidationStatus): SignInAction =
        when (result) {
            ValidationStatus.Idle -> SignInAction.EmailSent(intent.email, intent.resend)
            // For example, Checking with resend true gives Screen(Splash, error), and with resend
            // false it gives Screen(SignUp, error).
            ValidationStatus.Checking -> when (intent.resend) {
                true -> SignInAction.Screen(ViewScreen.Splash, Throwable(SemanticStrings.getLoginErrorGenericMessage()))
                false -> SignInAction.Screen(ViewScreen.SignUp, Throwable(SemanticStrings.getLoginErrorGenericMessage()))
            }
            ValidationStatus.Passed -> SignInAction.RecaptchaChallenged(intent.email, intent.resend)
        }

    /**
     * The input is validation.ValidationResult and the output wraps app.login.ValidationResult,
     * which is why the names are qualified. Valid maps to Empty and Invalid keeps its
     * validationMessage, and the email and username mappers below follow the same shape.
     */
    private fun mapPasswordValidation(result: ValidationResult): SignInAction =
        when (result) {
            ValidationResult.Valid -> SignInAction.PasswordValidated(app.login.ValidationResult.Empty)
            is ValidationResult.Invalid -> SignInAction.PasswordValidated(app.login.ValidationResult.Invalid(result.validationMessage))
        }

    private fun mapEmailValidation(result: ValidationResult): SignInAction =
        when (result) {
            ValidationResult.Valid -> SignInAction.EmailValidated(app.login.ValidationResult.Empty)
            is ValidationResult.Invalid -> SignInAction.EmailValidated(app.login.ValidationResult.Invalid(result.validationMessage))
        }

    private fun mapUsernameValidation(result: ValidationResult): SignInAction =
        when (result) {
            ValidationResult.Valid -> SignInAction.UsernameValidated(app.login.ValidationResult.Empty)
            is ValidationResult.Invalid -> SignInAction.UsernameValidated(app.login.ValidationResult.Invalid(result.validationMessage))
        }

    /**
     * With passwordless login on, the loaded config is paired with SignUp; otherwise it is paired
     * with ResetPassword, the same screen that a failed login routes to.
     */
    private fun mapAuthConfig(config: AuthConfig): SignInAction =
        if (config.usePasswordlessLogin)
            SignInAction.ConfigLoaded(config, ViewScreen.SignUp)
        else
            SignInAction.ConfigLoaded(config, ViewScreen.ResetPassword)

    /**
     * Any error becomes an Error action carrying the original Throwable.
     */
    private fun mapError(error: Throwable) = SignInAction.Error(error)

    /**
     * Only a switch to ResetPassword is tracked, and it is tracked when this is called rather than
     * on subscription. The result is a single Screen action for the requested screen.
     */
    protected open fun showScreen(intent: AuthAction.UpdateInputView): Observable<SignInAction> {
        if (intent.screen == ViewScreen.ResetPassword)
            analyticsTrackUseCase.trackEvent(SwitchToLoginUsingCredentialsEvent())

        return Observable.just(SignInAction.Screen(intent.screen))
    }

    /**
     * The result of logout is converted with toObservable<SignInAction>(), so this stream has the
     * same element type as the other handlers.
     */
    protected open fun cancelAuthentication(intent: AuthAction.Cancel): Observable<SignInAction> =
        authProvider.createAuthenticator()
            .logout()
            .toObservable<SignInAction>()

    /**
     * Each validator asks authProvider for a session on every call and maps every emitted result,
     * and errors from the session are not caught here.
     */
    protected open fun validatePasswordInput(intent: AuthAction.ValidatePassword): Observable<SignInAction> =
        authProvider.createSession()
            .validatePassword(intent.password)
            .map { mapPasswordValidation(it) }

    protected open fun validateEmailInput(intent: AuthAction.ValidatePasswordlessLoginEmail): Observable<SignInAction> =
        authProvider.createSession()
            .validateEmail(intent.email)
            .map { mapEmailValidation(it) }

    protected open fun validateUsernameInput(intent: AuthAction.ValidateUsername): Observable<SignInAction> =
        authProvider.createSession()
            .validateUsername(intent.username)
            .map { mapUsernameValidation(it) }

    /**
     * A resend is tracked as TapEmailNotReceivedEvent and a first request as
     * RequestPasswordlessLoginEvent. Subscribers see SubmitStarted first, then each
     * ValidationStatus mapped together with the intent.
     */
    protected open fun passwordlessLogin(intent: AuthAction.SendPasswordlessLoginEmail): Observable<SignInAction> {
        val event: Event = if (intent.resend) TapEmailNotReceivedEvent() else RequestPasswordlessLoginEvent()
        analyticsTrackUseCase.trackEvent(event)

        return authProvider.createApi()
            .sendLoginEmail(eventCode, intent.email, intent.recaptchaToken)
            .map { mapPasswordlessResult(intent, it) }
            .startWith(SignInAction.SubmitStarted())
    }

    /**
     * Subscribers see Submitted first, then Home when the authenticator emits true or
     * ResetPassword when it emits false.
     */
    protected open fun authenticate(intent: AuthAction.Login): Observable<SignInAction> {
        analyticsTrackUseCase.trackEvent(TapLoginButtonWithCredentialsEvent())

        return authProvider.createAuthenticator()
            .login(intent.username, intent.password)
            .map { toAuthenticationState(it) }
            .startWith(SignInAction.Submitted())
    }

    /**
     * Errors from the config load are mapped to Error through mapError.
     */
    protected open fun authConfigUpdates(): Observable<SignInAction> =
        authProvider.createStore()
            .observeUserState()
            .map { mapAuthConfig(it) }
            .startWith(SignInAction.Cleared())
            .onErrorReturn { mapError(it) }
}
