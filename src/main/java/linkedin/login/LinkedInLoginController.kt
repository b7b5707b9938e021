/*
 * Runs a LinkedIn OAuth 2.0 sign-in inside a WebDialog and reports a LoginResult to the caller.
 * login stores the callback and opens the dialog on the UI thread. shouldInterceptUrl watches for
 * the service's callback URL, extracts the authorization code and passes it to a background task.
 * That task trades the code for an access token, loads the profile and saves credentials. Dialog
 * errors, cancels and token outcomes all go through postResult, which closes the dialog and calls
 * the stored callback on the UI thread.
 */
package linkedin.login

import android.app.Activity
import android.webkit.WebView
import app.linkedin2.LinkedInCredentials
import app.linkedin3.Person
import com.github.scribejava.core.model.OAuth2AccessToken
import com.github.scribejava.core.model.OAuthAsyncRequestCallback
import com.github.scribejava.core.oauth.OAuth20Service
import app.sync.BackgroundExecutor
import app.util.AppLog
import app.util.AppUtil
import integration.linkedin.LinkedInModule
import integration.linkedin.R
import java.lang.ref.WeakReference
import java.util.concurrent.TimeUnit
import webdialog.WebDialog

class LinkedInLoginController(
    private val component: LinkedInModule,
    private val service: OAuth20Service = component.createOAuthService()
) : WebDialog.WebDialogListener {

    /**
     * Set once the callback URL has been taken, so a repeat redirect in the same login is left to
     * the WebView instead of starting a second token exchange; login clears it.
     */
    private var callbackHandled = false
    /**
     * Starts as a no-op, and dispatchResult swaps it for ResetLoginCallback after each delivery,
     * so a result posted before login or after the first dispatch reaches no caller.
     */
    private var resultCallback: (LoginResult) -> Unit = IdleLoginCallback
    /**
     * Weak so the controller does not keep the dialog, and its activity, alive; get() can return
     * null and every reader checks for that.
     */
    private var dialogRef: WeakReference<WebDialog> = WeakReference(null)

    fun login(activity: Activity?, linkedInCallback: (LoginResult) -> Unit) {
        // Without an activity the caller gets Cancelled at once; no stored state or dialog is
        // touched.
        if (activity == null) {
            linkedInCallback(LoginResult.Cancelled)
        } else {
            resultCallback = linkedInCallback
            callbackHandled = false
            val self = this
            AppUtil.runOnUiThread { showLoginDialog(activity, self) }
        }
    }

    override fun onError(view: WebView, errorCode: Int, description: String, url: String) {
        postResult(LoginResult.LoadFailure)
    }

    override fun onCancel() {
        postResult(LoginResult.Cancelled)
    }

    /**
     * Only the first URL starting with the service's callback is handled: a redirect to it returns
     * true, while any other page, or a repeat after callbackHandled is set, returns false.
     */
    override fun shouldInterceptUrl(view: WebView, url: String): Boolean {
        val ready = !callbackHandled
        val shouldHandle = if (ready) {
            val callbackUrl = service.callback
            url.startsWith(callbackUrl)
        } else {
            false
        }
        if (shouldHandle) {
            callbackHandled = true
        }
        if (shouldHandle) {
            // Loading stops so the redirect target is never rendered in the dialog.
            view.stopLoading()
            val authCode = if (url.startsWith(service.callback)) {
                service.extractAuthorization(url)
            } else {
                null
            }
            // The returned state must match the one the service sent out
            // (The service sends no state: LinkedInModule configures none.)
            if (authCode == null || null != authCode.state) {
                postResult(LoginResult.Error())
            } else {
                // The code can still be null here; fetchProfile turns that into an Error carrying
                // the configured login error message.
                fetchProfile(service, authCode.code)
            }
        }
        return shouldHandle
    }

    @Synchronized
    private fun postResult(loginResult: LoginResult) {
        AppUtil.runOnUiThread { dispatchResult(this, loginResult) }
    }

    private fun fetchProfile(service: OAuth20Service, authCode: String?) {
        if (authCode == null) {
            val defaultReason = component.createOAuthSettings().getLoginErrorMessage()
            postResult(LoginResult.Error(defaultReason))
        } else {
            // The token exchange and profile request are kept off the UI thread by running on the
            // shared background executor.
            BackgroundExecutor.instance().execute(ProfileFetchTask(service, authCode, this))
        }
    }

    private fun createSession(accessToken: OAuth2AccessToken): Pair<Person, LinkedInCredentials> {
        val person = component.apiService.getProfile(accessToken.accessToken).blockingGet() as Person
        val expiresIn = accessToken.expiresIn
        // Turns the token lifetime into an absolute expiry, e.g. expiresIn 3600 adds 3,600,000 ms
        // to the current time.
        val expiryMs = TimeUnit.SECONDS.toMillis(expiresIn.toLong())
        val credentials = LinkedInCredentials(
            person.id,
            accessToken.accessToken,
            accessToken.refreshToken,
            System.currentTimeMillis() + expiryMs
        )
        // Scope and account are saved before the result is returned, so they are stored by the
        // time Success is posted.
        component.createPreferences().setScope(component.createOAuthService().defaultScope)
        component.createPreferences().setAccount(credentials)
        return person to credentials
    }

    private object IdleLoginCallback : (LoginResult) -> Unit {
        override fun invoke(result: LoginResult) {
            // intentionally ignore
        }
    }

    /**
     * Installed by dispatchResult after a delivery, so any later result is dropped.
     */
    private object ResetLoginCallback : (LoginResult) -> Unit {
        override fun invoke(result: LoginResult) {
            // intentionally ignore
        }
    }

    private class ProfileFetchTask(
        private val service: OAuth20Service,
        private val authCode: String,
        private val controller: LinkedInLoginController
    ) : () -> Unit {
        override fun invoke() {
            startFetch()
        }

        fun startFetch() {
            // The progress indicator goes to the UI thread, while the token request is made from
            // the executor thread.
            AppUtil.runOnUiThread { showLoading(controller) }
            val callback = ProfileFetchCallback(controller)
            // The token arrives in ProfileFetchCallback, not as a return value.
            service.getAccessToken(authCode, callback)
        }

        companion object {
            private fun showLoading(controller: LinkedInLoginController) {
                val dialog = controller.dialogRef.get()
                if (dialog != null) {
                    dialog.showProgressBar()
                    val progressText = dialog.context.getString(R.string.loading)
                    dialog.setUrlText(progressText)
                }
            }
        }
    }

    private class ProfileFetchCallback(
        private val controller: LinkedInLoginController
    ) : OAuthAsyncRequestCallback<OAuth2AccessToken> {
        override fun onThrowable(throwable: Throwable) {
            AppLog.verbose("LinkedInAttendeeApi", throwable.message)
            // A failed token request becomes an Error carrying the throwable, which dispatchResult
            // follows with a logout.
            controller.postResult(LoginResult.Error(reason = throwable))
        }

        override fun onCompleted(response: OAuth2AccessToken) {
            // The blocking profile fetch and preference writes finish before Success is posted.
            val session = controller.createSession(response)
            val (attendee, account) = session
            controller.postResult(LoginResult.Success(attendee, account))
        }
    }

    companion object {
        private fun showLoginDialog(activity: Activity, controller: LinkedInLoginController) {
            val authorizationUrl = controller.service.authorizationUrl
            val dialog = WebDialog(activity, authorizationUrl, controller)
            dialog.show()
            // Stored so later progress updates and dismissal can find the dialog.
            controller.dialogRef = WeakReference(dialog)
        }

        private fun dispatchResult(
            controller: LinkedInLoginController,
            loginResult: LoginResult
        ) {
            val dialog = controller.dialogRef.get()
            // The dialog is closed before the callback runs, so the caller never sees it open.
            dialog?.dismiss()
            controller.resultCallback(loginResult)
            controller.resultCallback = ResetLoginCallback
            // Every other outcome, Cancelled included, logs the account out.
            if (loginResult !is LoginResult.Success) {
                controller.component.getAccountManager().logout()
            }
        }
    }
}
