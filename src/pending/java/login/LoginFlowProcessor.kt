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
import validation.InputValidation
import validation.ValidationStatus

open class LoginFlowProcessor(protected open val authProvider: ResourceProvider,
                         private val analyticsTrackUseCase: EventTracker,
                         private val eventCode: String) : LoginViewModel() {

    override val initialIntent: AuthAction = AuthAction.Start()
    override val initialState: LoginViewState = LoginViewState()

    /**
     * This when is an expression, so it must cover every AuthAction subtype. A new subtype needs
     * its own branch here.
     */
    override fun processIntent(intent: AuthAction) =
        when (intent) {
            is AuthAction.Start -> authConfigUpdates()
            is AuthAction.ValidatePasswordlessLoginEmail -> validatePasswordInput(intent)
            is AuthAction.SendPasswordlessLoginEmail -> passwordlessLogin(intent)
            is AuthAction.ValidateUsername -> validateOtpInput(intent)
            is AuthAction.ValidatePassword -> validateEmailInput(intent)
            is AuthAction.Login -> authenticate(intent)
            is AuthAction.Cancel -> cancelAuthentication(intent)
            is AuthAction.UpdateInputView -> showScreen(intent)
        }

    /**
     * A failed login routes to the ResetPassword screen rather than emitting Failed.
     */
    private fun toAuthenticationState(authenticationSuccess: Boolean): SignInAction =
        if (authenticationSuccess)
            SignInAction.ScreenOpened(ViewScreen.Home)
        else
            SignInAction.ScreenOpened(ViewScreen.ResetPassword)

    /**
     * For Checking, both outcomes carry the generic login error. A resend returns to Splash, while
     * a first send goes to SignUp.
     */
    private fun mapPasswordlessResult(intent: AuthAction.SendPasswordlessLoginEmail, result: ValidationStatus): SignInAction =
        when (result) {
            ValidationStatus.Idle -> SignInAction.EmailSent(intent.email, intent.resend)
            ValidationStatus.Checking -> when (intent.resend) {
                true -> SignInAction.ScreenOpened(ViewScreen.Splash, Throwable(SemanticStrings.getLoginErrorGenericMessage()))
                false -> SignInAction.ScreenOpened(ViewScreen.SignUp, Throwable(SemanticStrings.getLoginErrorGenericMessage()))
            }
            ValidationStatus.Passed -> SignInAction.RecaptchaChallenged(intent.email, intent.resend)
        }

    private fun mapEmailValidation(result: InputValidation): SignInAction =
        when (result) {
            InputValidation.Valid -> SignInAction.PasswordValidated(app.login.ValidationResult.Empty)
            is InputValidation.Invalid -> SignInAction.PasswordValidated(app.login.ValidationResult.Invalid(result.validationMessage))
        }

    private fun mapPasswordValidation(result: InputValidation): SignInAction =
        when (result) {
            InputValidation.Valid -> SignInAction.EmailValidated(app.login.ValidationResult.Empty)
            is InputValidation.Invalid -> SignInAction.EmailValidated(app.login.ValidationResult.Invalid(result.validationMessage))
        }

    private fun mapOtpValidation(result: InputValidation): SignInAction =
        when (result) {
            InputValidation.Valid -> SignInAction.UsernameValidated(app.login.ValidationResult.Empty)
            is InputValidation.Invalid -> SignInAction.UsernameValidated(app.login.ValidationResult.Invalid(result.validationMessage))
        }

    /**
     * The passwordless configuration opens SignUp, and the credentials configuration opens
     * ResetPassword.
     */
    private fun mapAuthConfig(config: AuthConfig) =
        if (config.usePasswordlessLogin)
            SignInAction.ConfigLoaded(config, ViewScreen.SignUp)
        else
            SignInAction.ConfigLoaded(config, ViewScreen.ResetPassword)

    /**
     * Any error becomes a Failed action carrying the original Throwable.
     */
    private fun mapError(error: Throwable) = SignInAction.Failed(error)

    /**
     * Only switching to ResetPassword is tracked. Every screen change emits ScreenOpened.
     */
    protected open fun showScreen(intent: AuthAction.UpdateInputView): Observable<SignInAction> {
        if (intent.screen == ViewScreen.ResetPassword)
            analyticsTrackUseCase.trackEvent(SwitchToLoginUsingCredentialsEvent())

        return Observable.just(SignInAction.ScreenOpened(intent.screen))
    }

    protected open fun cancelAuthentication(intent: AuthAction.Cancel): Observable<SignInAction> =
        authProvider.createAuthenticator()
            .a()
            .toObservable<SignInAction>()

    protected open fun validateEmailInput(intent: AuthAction.ValidatePassword): Observable<SignInAction> =
        authProvider.createSession()
            .c(intent.password)
            .i0 { mapEmailValidation(it) }

    protected open fun validatePasswordInput(intent: AuthAction.ValidatePasswordlessLoginEmail): Observable<SignInAction> =
        authProvider.createSession()
            .b(intent.email)
            .i0 { mapPasswordValidation(it) }

    protected open fun validateOtpInput(intent: AuthAction.ValidateUsername): Observable<SignInAction> =
        authProvider.createSession()
            .a(intent.username)
            .i0 { mapOtpValidation(it) }

    protected open fun passwordlessLogin(intent: AuthAction.SendPasswordlessLoginEmail): Observable<SignInAction> {
        // A resend and a first request are tracked as different events. Tracking happens before
        // the request is built, so it is recorded even if the request fails.
        val event: Event = if (intent.resend) TapEmailNotReceivedEvent() else RequestPasswordlessLoginEvent()
        analyticsTrackUseCase.trackEvent(event)

        // Every passwordless request carries the eventCode given at construction, plus the email
        // and recaptcha token.
        return authProvider.createApi()
            .a(eventCode, intent.email, intent.recaptchaToken)
            .i0 { mapPasswordlessResult(intent, it) }
            .G0(SignInAction.SubmitStarted())
    }

    protected open fun authenticate(intent: AuthAction.Login): Observable<SignInAction> {
        // The tap is tracked before the authenticator call, regardless of outcome.
        analyticsTrackUseCase.trackEvent(TapLoginButtonWithCredentialsEvent())

        return authProvider.createAuthenticator()
            .b(intent.username, intent.password)
            .i0 { toAuthenticationState(it) }
            .G0(SignInAction.Submitted())
    }

    /**
     * Errors from the config load are mapped to Failed through mapError.
     */
    protected open fun authConfigUpdates(): Observable<SignInAction> =
        authProvider.createStore()
            .a()
            .i0 { mapAuthConfig(it) }
            .G0(SignInAction.Cleared())
            .v0 { mapError(it) }
}
