/*
 * Hosts the sign-in dialog, in which the user either asks for a passwordless email link or logs in
 * with a username and password, and turns each view state into screen changes. Clicks and
 * debounced text edits are mapped to AuthAction intents and dispatched to the view model. States
 * come back through renderState and queue on a coroutine actor. The actor renders them one at a
 * time, and each render may suspend while container show and hide animations run. A shared theme
 * stream styles text, buttons, backgrounds and sponsor logos. dismissHandled records whether a
 * dismissal should send a cancel intent.
 */
package app.auth.internal

import android.annotation.SuppressLint
import android.content.DialogInterface
import android.content.res.ColorStateList
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowInsets
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Guideline
import androidx.core.view.ViewCompat
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.lifecycleScope

import com.pritelor.core.model.AppInfoProvider
import com.pritelor.ui.CenterCropVideoPlayer
import com.google.android.material.textfield.TextInputLayout
import com.jakewharton.rxbinding2.view.clicks
import com.jakewharton.rxbinding2.widget.textChanges

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.plusAssign

import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.channels.actor

import java.util.concurrent.TimeUnit

import kotlin.math.max

import app.analytics.AnalyticsComponent
import app.auth.defaults.LoginDefaults
import view.BaseView
import com.bumptech.glide.Glide
import app.login.LoginViewState
import app.login.SignInAction
import app.login.ValidationResult
import app.login.ViewScreen
import app.login.action.AuthAction
import login.LoginViewModel
import login.LoginFlowProcessor
import messages.MessageView
import snackbar.SnackbarBuilder
import contactme.api.ProviderComponent
import res.DrawableIds
import app.res2.LayoutRes
import app.res2.ResourceIds
import app.res2.ResourceStyles
import app.res2.StringRes
import schedulers.MainSchedulers
import app.support.setButtonTint
import app.support.setHintTextColor
import app.support.ServiceLocator
import app.ui.BaseStateFragment
import app.util.AppLog
import app.util.AppUtil
import auth.AuthConfig
import feature.theme.ImageTheme
import feature.theme.ResourceViewTheme
import feature.theme.ViewTheme
import loginscreen.theme.LoginScreenTheme
import loginscreen.theme.LoginScreenThemeImpl
import viewmodel.BaseViewModel

/**
 * Its views are bound in onViewCreated, so the lateinit fields below must not be touched before
 * that call. Clicks and text-change streams are tied to viewDisposables and live only as long as
 * the view. Theme and title subscriptions go into the base class's disposables, which onStop and
 * onDismiss clear.
 */
open class LoginV2DialogFragment : BaseStateFragment<LoginViewModel, AuthAction, LoginViewState, SignInAction>(), BaseView {
    // Defaults until the first state arrives: the theme can be applied before that state.
    private var config: AuthConfig = AuthConfig()
    /**
     * Decides whether onDismiss sends a cancel. Each render sets it from
     * authenticationAttemptInProgress, and dismissIfShowing sets it to true just before it
     * dismisses.
     */
    private var dismissHandled: Boolean = false
    /**
     * Holds only the click and text streams built in onViewCreated, and onDestroyView clears it.
     * Subscriptions in the base class's disposables are cleared on their own schedule.
     */
    private val viewDisposables = CompositeDisposable()

    // containers/groups
    private lateinit var rootView: ConstraintLayout
    private lateinit var loadingContainer: FrameLayout
    private lateinit var webviewContainer: FrameLayout
    private lateinit var logoContainer: ConstraintLayout
    private lateinit var inputContainer: FrameLayout
    private lateinit var sponsorContainer: ConstraintLayout
    private lateinit var magicLinkContainer: ConstraintLayout
    private lateinit var usernamePasswordContainer: ConstraintLayout
    private lateinit var emailSentContainer: ConstraintLayout
    private lateinit var inputLoadingContainer: FrameLayout
    private lateinit var sponsorLogoContainer: ConstraintLayout

    // web view
    private lateinit var recaptchaWebView: WebView

    // images
    private lateinit var backgroundVideo: CenterCropVideoPlayer
    private lateinit var backgroundImage: ImageView
    private lateinit var loginLogo: ImageView

    // text
    private lateinit var loginHeaderText: TextView
    private lateinit var sponsorsHeaderText: TextView

    // buttons
    private lateinit var signInButton: Button
    private lateinit var requestMagicLinkButton: Button
    private lateinit var loginButton: Button
    private lateinit var didNotReceiveButton: Button
    private lateinit var forgotPasswordButton: Button

    // Inputs layouts
    private lateinit var tilPasswordlessUsername: TextInputLayout
    private lateinit var tilUsername: TextInputLayout
    private lateinit var tilPassword: TextInputLayout

    // Edit texts
    private lateinit var passwordlessUsernameInput: EditText
    private lateinit var usernameInput: EditText
    private lateinit var passwordInput: EditText

    // Input Icons
    private var errorIcon: Drawable? = null
    /**
     * Both icons stay null if the drawable cannot be loaded. The render methods then pass null, so
     * the input shows no end icon.
     */
    private var validIcon: Drawable? = null

    // Email sent state views
    private lateinit var emailSentText: TextView
    private lateinit var userEmailAddressText: TextView

    // Sponsor logos
    private lateinit var sponsorLogoOneView: ImageView
    private lateinit var sponsorLogoTwoView: ImageView
    private lateinit var sponsorLogoThreeView: ImageView

    // region Service Holders
    protected open val providerComponent: ProviderComponent by lazy { ServiceHolderE() }
    protected open val appModel: AppInfoProvider by lazy { ServiceHolderD() }
    protected open val analyticsComponent: AnalyticsComponent by lazy { ServiceHolderC() }

    // Authentication Component
    protected open val authComponent: ServiceLocator by lazy { ServiceHolderK() }

    /**
     * replay(1).refCount() gives every subscriber the latest theme from one shared upstream
     * subscription. An upstream error is replaced by a ResourceViewTheme, so the screen still gets
     * styled.
     */
    private val themeObservable: Observable<ViewTheme> by lazy {
        authComponent.getThemeProvider().getTheme("loginscreen").onErrorReturnItem(ResourceViewTheme()).replay(1).refCount()
    }

    // endregion

    private val viewStateActor: SendChannel<LoginViewState> = lifecycleScope.actor(capacity = Channel.UNLIMITED) {
        // States are handled strictly in arrival order. Because renderAsync suspends until its
        // animations finish, the next state waits, and two transitions never animate the same
        // containers at once. lifecycleScope ends the loop when the lifecycle is destroyed.
        for (viewState in channel) {
            renderAsync(viewState)
        }
    }

    /**
     * A null event code is passed as an empty string.
     */
    override val viewModel: LoginViewModel by lazy {
        LoginFlowProcessor(providerComponent.getProvider(), analyticsComponent.analyticsTrackUseCase, appModel.appInfo.eventCode
            ?: "")
    }

    companion object;

    /**
     * The channel is unlimited, so trySend does not drop states while the actor is open. The
     * render itself happens later, on the actor.
     */
    override fun renderState(viewState: LoginViewState) {
        viewStateActor.trySend(viewState).isSuccess
    }

    /**
     * Each state is applied in four steps. First the config is stored, and openConfigUrl and
     * showWebView read it later. Next, inputs may be swapped for the loading area. Then the screen
     * is switched. Last come the error snackbar and validation.
     */
    private suspend fun renderAsync(viewState: LoginViewState) {
        config = viewState.config
        forgotPasswordButton.visibility = if (config.forgotPasswordUri != null) View.VISIBLE else View.GONE
        // It is overwritten on every state, so a dismissal during an attempt in progress does not
        // send a cancel.
        dismissHandled = viewState.authenticationAttemptInProgress
        // This is a short 10 ms swap to the inline loading area, and it runs before the screen
        // switch below.
        if (viewState.inputDisabled) {
            hideInputStateAsync()
        }
        // The enum values map to these methods exactly as written. For example, Splash shows the
        // email-sent panel and Home closes the dialog. ForgotPassword changes nothing here.
        when (viewState.viewScreen) {
            ViewScreen.Login -> showLoadingState()
            ViewScreen.Onboarding -> showWebView(viewState.sentEmail, viewState.emailResent)
            ViewScreen.Splash -> showEmailSent(viewState.sentEmail, viewState.emailResent)
            ViewScreen.SignUp -> showMagicLinkState()
            ViewScreen.ResetPassword -> showCredentialsState()
            ViewScreen.Home -> dismissIfShowing()
            ViewScreen.ForgotPassword -> {}
        }

        // Validation is rendered on every state, whichever screen was chosen. The inputDisabled
        // flag keeps the action buttons off while input is disabled.
        viewState.error?.let { logError(it) }
        renderMagicLinkState(viewState.emailInputState, viewState.inputDisabled)
        renderCredentialFields(viewState.usernameInputState, viewState.passwordInputState, viewState.inputDisabled)
    }

    /**
     * The user sees only a generic error string in a long snackbar. The throwable's message goes
     * to the verbose log.
     */
    private fun logError(e: Throwable) {
        SnackbarBuilder.create().message(StringRes.authErrorMessage).duration(MessageView.ToastDuration.LONG).show()
        AppLog.verbose("LoginV2DialogFragment", e.message)
    }

    /**
     * It only acts while the dialog exists and is showing, so repeated Home states dismiss at most
     * once. The flag is set before dismiss(), because onDismiss reads it synchronously.
     */
    private fun dismissIfShowing() {
        dialog?.let {
            if (it.isShowing) {
                AppUtil.hideKeyboardForFragment(this)
                dismissHandled = true
                dismiss()
            }
        }
    }

    /**
     * A dismissal not caused by an in-progress attempt or a completed login is treated as the user
     * backing out, and the view model is told to cancel.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        if (!dismissHandled) {
            viewModel.dispatchIntent(AuthAction.Cancel())
        }
        // The theme and title subscriptions stop here, even when the view has not been destroyed
        // yet.
        disposables.clear()
    }

    /**
     * Clearing on stop means theme and title updates are no longer received while the fragment is
     * not visible.
     */
    override fun onStop() {
        super.onStop()
        disposables.clear()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The fragment instance survives configuration changes, so the view model, config and
        // actor are kept. Only the view is rebuilt.
        retainInstance = true
        // remove the frame added by default to the dialog
        setStyle(DialogFragment.STYLE_NO_FRAME, ResourceStyles.b2CDialogStyle)
    }

    override fun onDestroyView() {
        if (retainInstance) {
            // With a retained instance, the dialog's dismiss message is cleared before the view
            // goes, so the old dialog holds none when it is torn down.
            dialog?.setDismissMessage(null)
        }
        viewDisposables.clear()
        super.onDestroyView()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            inflater.inflate(LayoutRes.loginFragment, container)

    /**
     * This binds every lateinit view and then wires three things: window insets, user input
     * streams and the theme. All the render methods depend on this having run.
     */
    @SuppressLint("CheckResult")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        rootView = view.findViewById(ResourceIds.root_view)
        loadingContainer = view.findViewById(ResourceIds.loading_container)
        webviewContainer = view.findViewById(ResourceIds.webview_container)
        logoContainer = view.findViewById(ResourceIds.logo_container)
        inputContainer = view.findViewById(ResourceIds.input_container)
        sponsorContainer = view.findViewById(ResourceIds.sponsor_container)
        magicLinkContainer = view.findViewById(ResourceIds.magic_link_container)
        usernamePasswordContainer = view.findViewById(ResourceIds.username_password_container)
        emailSentContainer = view.findViewById(ResourceIds.email_sent_container)
        inputLoadingContainer = view.findViewById(ResourceIds.input_loading_container)
        sponsorLogoContainer = view.findViewById(ResourceIds.sponsor_logo_container)

        recaptchaWebView = view.findViewById(ResourceIds.webview_recaptcha)
        // JavaScript is turned on before showWebView loads the configured page into this view.
        recaptchaWebView.settings.javaScriptEnabled = true

        backgroundVideo = view.findViewById(ResourceIds.background_video)
        backgroundImage = view.findViewById(ResourceIds.background_image)
        // The video player gets the fragment's lifecycle events, so it can follow start and stop.
        lifecycle.addObserver(backgroundVideo)
        loginLogo = view.findViewById(ResourceIds.login_logo)
        loginHeaderText = view.findViewById(ResourceIds.login_header_text)
        sponsorsHeaderText = view.findViewById(ResourceIds.sponsor_text)

        signInButton = view.findViewById(ResourceIds.sign_in_button)
        requestMagicLinkButton = view.findViewById(ResourceIds.request_magic_link_button)
        loginButton = view.findViewById(ResourceIds.login_button)
        didNotReceiveButton = view.findViewById(ResourceIds.did_not_receive_button)
        forgotPasswordButton = view.findViewById(ResourceIds.forgot_password_button)
        tilPasswordlessUsername = view.findViewById(ResourceIds.til_passwordless_username)
        tilUsername = view.findViewById(ResourceIds.til_username)
        tilPassword = view.findViewById(ResourceIds.til_password)
        passwordlessUsernameInput = view.findViewById(ResourceIds.passwordless_username)
        usernameInput = view.findViewById(ResourceIds.username)
        passwordInput = view.findViewById(ResourceIds.password)
        // setCompoundDrawablesRelative draws using the drawable's own bounds, so both icons get a
        // fixed 64 by 64 pixel box. Without it they could render at zero size.
        val iconBounds = Rect().apply {
            set(0, 0, 64, 64)
        }
        errorIcon = requireContext().getDrawable(DrawableIds.input_error_icon)?.apply { bounds = iconBounds }
        validIcon = requireContext().getDrawable(DrawableIds.input_valid_icon)?.apply { bounds = iconBounds }
        emailSentText = view.findViewById(ResourceIds.email_sent_text)
        userEmailAddressText = view.findViewById(ResourceIds.user_email_address)
        sponsorLogoOneView = view.findViewById(ResourceIds.sponsor_logo_1)
        sponsorLogoTwoView = view.findViewById(ResourceIds.sponsor_logo_2)
        sponsorLogoThreeView = view.findViewById(ResourceIds.sponsor_logo_3)

        // All three input panels start invisible, not gone. The show methods test for VISIBLE to
        // choose whether to animate.
        magicLinkContainer.visibility = View.INVISIBLE
        usernamePasswordContainer.visibility = View.INVISIBLE
        emailSentContainer.visibility = View.INVISIBLE

        // draw behind the system bars; the insets listener below keeps content clear of them
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            dialog?.window?.setDecorFitsSystemWindows(false)
        } else {
            rootView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        }

        // The layout's margins are read once, so each insets pass can compare against the original
        // value and not against a value an earlier pass already enlarged.
        val topGuideline: Guideline = view.findViewById(ResourceIds.page_top_margin)
        val leftGuideline: Guideline = view.findViewById(ResourceIds.page_left_margin)
        val rightGuideline: Guideline = view.findViewById(ResourceIds.page_right_margin)
        val topGuidelineValue = (topGuideline.layoutParams as ConstraintLayout.LayoutParams).guideBegin
        val leftGuidelineValue = (leftGuideline.layoutParams as ConstraintLayout.LayoutParams).guideBegin
        val rightGuidelineValue = (rightGuideline.layoutParams as ConstraintLayout.LayoutParams).guideEnd

        // Each guideline keeps the larger of its layout margin and the matching inset. For
        // example, a 24 px top margin under a 63 px status bar becomes 63, while a 0 px cutout on
        // the left leaves the left margin unchanged.
        ViewCompat.setOnApplyWindowInsetsListener(rootView) { _, insets ->
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                val windowInsets = insets.toWindowInsets()
                val systemWindows =
                        windowInsets?.getInsetsIgnoringVisibility(WindowInsets.Type.displayCutout() or WindowInsets.Type.statusBars())
                systemWindows?.let {
                    topGuideline.setGuidelineBegin(max(topGuidelineValue, it.top))
                    leftGuideline.setGuidelineBegin(max(leftGuidelineValue, it.left))
                    rightGuideline.setGuidelineEnd(max(rightGuidelineValue, it.right))
                }
            } else {
                // Before API 30, the system window inset and the cutout's safe inset are compared
                // per side, and the larger wins. A missing cutout counts as 0.
                val displayCutout = insets.displayCutout
                val systemWindows = insets.systemWindowInsets
                val top = max(systemWindows.top, displayCutout?.safeInsetTop ?: 0)
                val left = max(systemWindows.left, displayCutout?.safeInsetLeft ?: 0)
                val right = max(systemWindows.right, displayCutout?.safeInsetRight ?: 0)
                topGuideline.setGuidelineBegin(max(topGuidelineValue, top))
                leftGuideline.setGuidelineBegin(max(leftGuidelineValue, left))
                rightGuideline.setGuidelineEnd(max(rightGuidelineValue, right))
            }
            // The insets are consumed here, so children do not pad themselves for the bars again.
            insets.consumeStableInsets().consumeSystemWindowInsets()
        }

        // Each click is mapped to an intent that carries the trimmed field text at the moment of
        // the click. The sign-in button only asks for the ResetPassword screen.
        val signInButtonStream =
                signInButton.clicks().map { AuthAction.UpdateInputView(ViewScreen.ResetPassword) }
        val magicLinkStream = requestMagicLinkButton.clicks()
                .map { AuthAction.SendPasswordlessLoginEmail(tilPasswordlessUsername.readText(), resend = false) }

        val resendStream = didNotReceiveButton
                .clicks()
                .map { AuthAction.SendPasswordlessLoginEmail(tilPasswordlessUsername.readText(), resend = true) }

        val loginStream = loginButton.clicks()
                .map { AuthAction.Login(tilUsername.readText(), tilPassword.readText()) }

        // skipInitialValue stops the current text from being validated on subscribe. The debounce
        // sends one intent after 300 ms without typing, so quickly typing "abc" gives one
        // validation of "abc".
        val magicLinkInputStream = passwordlessUsernameInput
                .textChanges().skipInitialValue()
                .debounce(300L, TimeUnit.MILLISECONDS)
                .map { AuthAction.ValidatePasswordlessLoginEmail(it.toString()) }

        // debounce emits on RxJava's computation scheduler, so the result is moved back to the
        // main thread.
        val usernameInputStream = usernameInput
                .textChanges().skipInitialValue()
                .debounce(300L, TimeUnit.MILLISECONDS)
                .observeOn(MainSchedulers.mainThread())
                .map { AuthAction.ValidateUsername(it.toString()) }

        val passwordInputStream = passwordInput
                .textChanges().skipInitialValue()
                .debounce(300L, TimeUnit.MILLISECONDS)
                .observeOn(MainSchedulers.mainThread())
                .map { AuthAction.ValidatePassword(it.toString()) }

        // All seven intent streams share one subscription. They are delivered on the main thread,
        // so dispatchIntent is always called from it.
        viewDisposables += Observable.mergeArray(signInButtonStream, magicLinkStream, resendStream, loginStream,
                magicLinkInputStream, usernameInputStream, passwordInputStream)
                .observeOn(MainSchedulers.mainThread())
                .subscribe {
                    viewModel.dispatchIntent(it)
                }

        // The click is mapped to a side effect and its result is discarded. openConfigUrl does
        // nothing while the config has no forgot-password URI.
        viewDisposables += forgotPasswordButton.clicks().map { openConfigUrl() }.subscribe()

        // The stream's latest theme is applied on the main thread. An error in it has already been
        // replaced by the default theme.
        disposables += themeObservable
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { theme -> applyTheme(LoginScreenThemeImpl(view.context, theme)) }
    }

    /**
     * This brings in the email-link input panel. If the panel is already visible, it returns at
     * once, so a repeated state of the same screen does not animate again.
     */
    private suspend fun showMagicLinkState() {
        if (magicLinkContainer.visibility == View.VISIBLE) return
        focusInput()
        showInputState()

        // The three hides and the show start at the same time as separate async jobs, and awaitAll
        // suspends until every one finishes.
        val hideLoading = hideWithAnimationAsync(inputLoadingContainer)
        val hideUsernameInputContainer = hideWithAnimationAsync(usernamePasswordContainer)
        val hideEmailSentContainer = hideWithAnimationAsync(emailSentContainer)
        val showMagicLinkInputContainer = showWithAnimationAsync(magicLinkContainer)

        awaitAll(hideLoading, hideUsernameInputContainer, hideEmailSentContainer, showMagicLinkInputContainer)
    }

    /**
     * This does the same sequence as showMagicLinkState, but the username and password panel is
     * the one that ends up visible.
     */
    private suspend fun showCredentialsState() {
        if (usernamePasswordContainer.visibility == View.VISIBLE) return
        focusInput()
        showInputState()
        val hideLoading = hideWithAnimationAsync(inputLoadingContainer)
        val hideMagicLinkInputContainer = hideWithAnimationAsync(magicLinkContainer)
        val hideEmailSentContainer = hideWithAnimationAsync(emailSentContainer)
        val showUsernameInputContainer = showWithAnimationAsync(usernamePasswordContainer)
        awaitAll(hideLoading, hideMagicLinkInputContainer, hideEmailSentContainer, showUsernameInputContainer)
    }

    /**
     * The address is set before the panel animates in. After the animation, the snackbar shows the
     * default text when resent is false and the link-sent text when it is true.
     */
    private suspend fun showEmailSent(email: String, resent: Boolean) {
        if (emailSentContainer.visibility == View.VISIBLE) return
        focusInput()
        showInputState()
        userEmailAddressText.text = email
        val hideLoading = hideWithAnimationAsync(inputLoadingContainer)
        val hideMagicLinkContainer = hideWithAnimationAsync(magicLinkContainer)
        val hideUsernameInputContainer = hideWithAnimationAsync(usernamePasswordContainer)
        val showEmailSentContainer = showWithAnimationAsync(emailSentContainer)
        awaitAll(hideLoading, hideMagicLinkContainer, hideUsernameInputContainer, showEmailSentContainer)

        val defaultMessage = LoginDefaults.getDefaultSentMessage()
        val message = if (!resent) defaultMessage else LoginDefaults.getMagicLinkSentMessage()
                SnackbarBuilder.create().message(message)
                .duration(MessageView.ToastDuration.LONG)
                .show()
    }

    /**
     * This replaces the whole screen with the web view and loads the configured URI. The client
     * intercepts the redirect that carries the token, so the email request can be sent again with
     * it.
     */
    private fun showWebView(email: String, resend: Boolean) {
        webviewContainer.visibility = View.VISIBLE
        loadingContainer.visibility = View.GONE
        logoContainer.visibility = View.GONE
        inputContainer.visibility = View.GONE
        sponsorContainer.visibility = View.GONE
        AppUtil.hideKeyboardForFragment(this)
        recaptchaWebView.webViewClient = RecaptchaWebViewClient(viewModel, email, resend)
        recaptchaWebView.loadUrl(config.passwordlessLoginRecaptchaUri)
    }

    /**
     * A full-screen loading view is shown and every other top-level container is hidden. No
     * animation is used.
     */
    private fun showLoadingState() {
        loadingContainer.visibility = View.VISIBLE
        webviewContainer.visibility = View.GONE
        logoContainer.visibility = View.GONE
        inputContainer.visibility = View.GONE
        sponsorContainer.visibility = View.GONE
    }

    /**
     * This swaps to the inline loading area with 10 ms animations in place of the default 500 ms.
     * It returns early if that area is already visible.
     */
    private suspend fun hideInputStateAsync() {
        if (inputLoadingContainer.visibility == View.VISIBLE) return
        val hideMagicLinkContainer = hideWithAnimationAsync(magicLinkContainer, 10)
        val hideUsernameInputContainer = hideWithAnimationAsync(usernamePasswordContainer, 10)
        val hideEmailSentContainer = hideWithAnimationAsync(emailSentContainer, 10)
        val showInputLoadingContainer = showWithAnimationAsync(inputLoadingContainer, 10)
        awaitAll(hideMagicLinkContainer, hideUsernameInputContainer, hideEmailSentContainer, showInputLoadingContainer)
    }

    /**
     * The top-level containers around the input panels are shown and the loading and web
     * containers are hidden. The individual panels are left to the callers' animations.
     */
    private fun showInputState() {
        webviewContainer.visibility = View.GONE
        loadingContainer.visibility = View.GONE
        logoContainer.visibility = View.VISIBLE
        inputContainer.visibility = View.VISIBLE
        sponsorContainer.visibility = View.VISIBLE
    }

    /**
     * Focus moves to the container and the keyboard is closed before panels switch, so no field
     * keeps the keyboard open during the animation.
     */
    private fun focusInput() {
        inputContainer.requestFocus()
        AppUtil.hideKeyboardForFragment(this)
    }

    /**
     * Each result sets the button state, end icon and error text as written. The Valid case
     * changes only the button, so any icon and error from an earlier result stay.
     */
    private fun renderMagicLinkState(validationState: ValidationResult, isDisabled: Boolean) {
        when (validationState) {
            ValidationResult.Valid ->
                requestMagicLinkButton.isEnabled = false
            is ValidationResult.Invalid -> {
                requestMagicLinkButton.isEnabled = false
                passwordlessUsernameInput.setCompoundDrawablesRelative(null, null, errorIcon, null)
                tilPasswordlessUsername.error = validationState.reason
            }
            ValidationResult.Empty -> {
                requestMagicLinkButton.isEnabled = !isDisabled
                passwordlessUsernameInput.setCompoundDrawablesRelative(null, null, validIcon, null)
                tilPasswordlessUsername.error = null
            }
        }
    }

    /**
     * A Valid result for either field leaves that field's icon and error as they were.
     */
    private fun renderCredentialFields(usernameValidation: ValidationResult, passwordValidation: ValidationResult, isDisabled: Boolean) {
        // The login button is enabled only when both results are Empty and input is not disabled.
        // For example, Empty and Invalid gives disabled.
        loginButton.isEnabled =
                usernameValidation == ValidationResult.Empty && passwordValidation == ValidationResult.Empty && !isDisabled
        if (usernameValidation is ValidationResult.Invalid) {
            tilUsername.error = usernameValidation.reason
            usernameInput.setCompoundDrawablesRelative(null, null, errorIcon, null)
        } else if (usernameValidation == ValidationResult.Empty) {
            tilUsername.error = null
            usernameInput.setCompoundDrawablesRelative(null, null, validIcon, null)
        }

        if (passwordValidation is ValidationResult.Invalid) {
            tilPassword.error = passwordValidation.reason
            passwordInput.setCompoundDrawablesRelative(null, null, errorIcon, null)
        } else if (passwordValidation == ValidationResult.Empty) {
            tilPassword.error = null
            passwordInput.setCompoundDrawablesRelative(null, null, validIcon, null)
        }
    }

    /**
     * This copies the theme's texts and colours onto every view, then hands off to the background
     * and sponsor helpers. It relies on the views bound in onViewCreated.
     */
    private fun applyTheme(theme: LoginScreenTheme) {
        val primaryColor = theme.textColor
        val secondaryColor = theme.subtitleColor
        val buttonBackgroundColor = theme.buttonColor
        val buttonTextColor = theme.buttonTextColor

        // The header is filled asynchronously from the app info stream. Empty titles are filtered
        // out, so the header keeps its previous text. For example, a titleText of "Welcome to %s"
        // with the title "Expo" gives "Welcome to Expo".
        disposables += appModel.appInfoObservable
                .map { it.event?.title ?: "" }
                .filter { it.isNotEmpty() }
                .subscribeOn(LoginDefaults.scheduler())
                .unsubscribeOn(LoginDefaults.scheduler())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { title ->
                    loginHeaderText.text = String.format(theme.titleText, title)
                }
        loginHeaderText.setTextColor(theme.titleColor)

        applyBackground(theme)

        // A null header image passes null to both the content description and Glide.
        val imageTheme = theme.headerImage
        loginLogo.contentDescription = imageTheme?.altText
        Glide.with(this).load(imageTheme?.uri).into(loginLogo).clearOnDetach()

        requestMagicLinkButton.text = theme.registerText
        requestMagicLinkButton.setButtonTint(requireContext(), buttonBackgroundColor)
        requestMagicLinkButton.setTextColor(buttonTextColor)

        loginButton.text = theme.loginText
        loginButton.setButtonTint(requireContext(), buttonBackgroundColor)
        loginButton.setTextColor(buttonTextColor)

        tilPasswordlessUsername.hint = theme.emailHint
        tilPasswordlessUsername.setHintTextColor(primaryColor, secondaryColor)
        passwordlessUsernameInput.backgroundTintList = ColorStateList.valueOf(primaryColor)
        passwordlessUsernameInput.setTextColor(secondaryColor)

        signInButton.text = theme.signUpText
        signInButton.setTextColor(primaryColor)

        tilUsername.hint = theme.hintText
        tilUsername.setHintTextColor(primaryColor, secondaryColor)
        usernameInput.backgroundTintList = ColorStateList.valueOf(primaryColor)
        usernameInput.setTextColor(secondaryColor)

        tilPassword.hint = theme.passwordHint
        tilPassword.setHintTextColor(primaryColor, secondaryColor)
        passwordInput.backgroundTintList = ColorStateList.valueOf(primaryColor)
        passwordInput.setTextColor(secondaryColor)

        forgotPasswordButton.text = theme.forgotPasswordText
        forgotPasswordButton.setTextColor(primaryColor)

        emailSentText.setTextColor(secondaryColor)
        userEmailAddressText.setTextColor(secondaryColor)
        didNotReceiveButton.setTextColor(primaryColor)

        applySponsors(theme)
    }

    /**
     * The sponsor header is hidden when the list is empty. Each of the three slots is then loaded
     * or hidden on its own.
     */
    private fun applySponsors(theme: LoginScreenTheme) {
        val sponsorHeaderTextColor = theme.errorColor
        // Each logo is a square of one third of the container width, capped at the container
        // height. For example, a width of 900 and a height of 200 gives 300, capped to 200.
        val logoWidth = (sponsorLogoContainer.width / 3).coerceAtMost(sponsorLogoContainer.height)
        val sponsors = theme.sponsorLogos
        if (sponsors.isEmpty()) {
            sponsorsHeaderText.visibility = View.GONE
        } else {
            sponsorsHeaderText.text = theme.termsText
            sponsorsHeaderText.setTextColor(sponsorHeaderTextColor)
        }
        loadSponsorLogo(sponsorLogoOneView, logoWidth, sponsors.firstSponsorLogo)
        loadSponsorLogo(sponsorLogoTwoView, logoWidth, sponsors.secondSponsorLogo)
        loadSponsorLogo(sponsorLogoThreeView, logoWidth, sponsors.thirdSponsorLogo)
    }

    /**
     * Given a theme, this sizes the view to a logoWidth square and loads the image into it. Given
     * null, it hides the slot.
     */
    private fun loadSponsorLogo(sponsorLogoView: ImageView, logoWidth: Int, sponsorTheme: ImageTheme?) {
        if (sponsorTheme != null) {
            sponsorLogoView.contentDescription = sponsorTheme.altText
            sponsorLogoView.layoutParams = sponsorLogoView.layoutParams.apply {
                width = logoWidth
                height = logoWidth
            }
            sponsorLogoView.requestLayout()
            Glide.with(sponsorLogoView).load(sponsorTheme.uri).into(sponsorLogoView).clearOnDetach()
        } else {
            sponsorLogoView.visibility = View.GONE
        }
    }

    /**
     * The gradient runs from backgroundColor to inputBackgroundColor in the theme's orientation. A
     * video takes precedence over an image, and the gradient also serves as the video's
     * placeholder. With neither, only the gradient shows.
     */
    private fun applyBackground(theme: LoginScreenTheme) {
        val gradientBackground = GradientDrawable(theme.gradientOrientation,
                listOf(theme.backgroundColor, theme.inputBackgroundColor).toIntArray())
        rootView.background = gradientBackground
        val videoBackground = theme.backgroundVideoUri
        val imageBackground = theme.backgroundImage
        if (videoBackground != null) {
            backgroundVideo.videoSrc = videoBackground
            backgroundVideo.videoPlaceholderBackground = gradientBackground
            backgroundVideo.visibility = View.VISIBLE
        } else if (imageBackground != null) {
            Glide.with(this).load(imageBackground.uri).into(backgroundImage).clearOnDetach()
            backgroundImage.visibility = View.VISIBLE
        }
    }

    private fun openConfigUrl() {
        // Nothing happens without a URI. The open-external flag picks which opener option is added
        // before open().
        config.forgotPasswordUri?.let { uri ->
            val linkOpener = AppUtil.LinkOpener.forUrl(activity, uri.toString()).withInternalWindow()
            if (config.forgotPasswordOpenExternal) {
                linkOpener.withForceInApp()
            } else {
                linkOpener.withDialog()
            }
            linkOpener.open()
        }
    }

    /**
     * The job runs in lifecycleScope, so it is cancelled with the lifecycle. The default duration
     * is 500 ms.
     */
    private fun hideWithAnimationAsync(view: View, duration: Long = 500L): Deferred<Unit> =
            lifecycleScope.async(block = HideWithAnimationCoroutine(view, duration))

    /**
     * This mirrors hideWithAnimationAsync, using the show block with the same default of 500 ms.
     */
    private fun showWithAnimationAsync(view: View, duration: Long = 500L): Deferred<Unit> =
            lifecycleScope.async(block = ShowWithAnimationCoroutine(view, duration))

    /**
     * The result is trimmed. If the layout has no EditText, toString on the null gives the text
     * "null".
     */
    private fun TextInputLayout.readText(): String = editText?.text.toString().trim()

    /**
     * Holds the email and resend flag from the state that opened the web view, so the token intent
     * repeats that same request.
     */
    class RecaptchaWebViewClient(private val viewModel: BaseViewModel<AuthAction, LoginViewState, SignInAction>, private val email: String, private val resend: Boolean) : WebViewClient() {
        override fun shouldOverrideUrlLoading(view: WebView?, url: String): Boolean {
            val uri = Uri.parse(url)
            // Any navigation whose query has a token parameter is consumed. Returning true stops
            // the web view from loading it, and the token goes to the view model. Other URLs load
            // normally.
            return if (uri.queryParameterNames.contains("token")) {
                val token = uri.getQueryParameter("token")
                viewModel.dispatchIntent(AuthAction.SendPasswordlessLoginEmail(email, resend = resend, recaptchaToken = token))
                true
            } else {
                false
            }
        }

        companion object
    }
}
