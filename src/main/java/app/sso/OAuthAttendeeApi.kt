package app.sso

import android.app.Activity
import android.content.Context
import android.webkit.WebView
import androidx.fragment.app.FragmentActivity
import app.oauth2.AccessToken
import app.ui.details.BooleanCallback
import app.util.AppUtil
import auth.oauth.AuthSettings
import com.github.scribejava.core.builder.api.DefaultApi20
import com.github.scribejava.core.model.OAuthRequest
import com.github.scribejava.core.oauth.OAuth20Service
import kotlinx.coroutines.launch
import oauth.OAuthLoginBase
import webdialog.WebDialog
import java.lang.ref.WeakReference
import java.net.URI
import java.util.concurrent.TimeUnit

/**
 * The OAuth 2 (SSO) sign-in over [OAuthLoginBase]: the provider's log-in page (the settings'
 * authorize endpoint) in a web dialog; its redirect's code traded for tokens at the token endpoint
 * and kept ([saveTokens]); then, as the Okta sign-in does, the provider's token signs the attendee in
 * to the proxy (its SSO id and token) and with those to the event.
 */
open class OAuthAttendeeApi(private val settings: AuthSettings, private val context: Context) : OAuthLoginBase(settings) {

    override fun getSettings(): AuthSettings = settings

    /** The provider's endpoints, each read against the settings' base url. */
    override fun getApi(): DefaultApi20 = object : DefaultApi20() {
        override fun getAccessTokenEndpoint() = URI(settings.baseUrl).resolve(settings.accessTokenEndpoint).toString()
        override fun getAuthorizationBaseUrl() = URI(settings.baseUrl).resolve(settings.authorizeEndpoint).toString()
    }

    /** Starts the provider's sign-in afresh (the base logs out first), telling [onFinishListener] its result. */
    override fun startLogin(activity: FragmentActivity, onFinishListener: BooleanCallback) {
        activityRef = WeakReference(activity)
        pendingRequests.add(onFinishListener)
        startAuthorization()
    }

    override fun launchAuthorization(activity: Activity, service: OAuth20Service) {
        if (inProgress) {
            return
        }
        inProgress = true
        AppUtil.runOnUiThread {
            val listener = RedirectListener(service)
            listener.dialog = WebDialog(activity, service.authorizationUrl, listener).apply { show() }
        }
    }

    /** Takes the provider's redirect back to the callback url over; a cancel or error ends the sign-in. */
    private inner class RedirectListener(private val service: OAuth20Service) : WebDialog.WebDialogListener {
        var dialog: WebDialog? = null

        override fun onCancel() = finishAuth(false)

        override fun onError(view: WebView, errorCode: Int, description: String, failingUrl: String) {
            showError()
            finishAuth(false)
        }

        override fun shouldInterceptUrl(view: WebView, url: String): Boolean {
            if (!isRedirectUrl(url)) {
                return false
            }
            dialog?.dismiss()
            onRedirect(service, url)
            return true
        }
    }

    protected open fun onRedirect(service: OAuth20Service, url: String) {
        val authorization = authorizationFor(service, url)
        val code = authorization?.takeIf { matchesService(service, it) }?.code
        if (code == null) {
            onCallbackReceived(service, url)
            showError()
            finishAuth(false)
            return
        }
        showLoadingDialog()
        coroutineScope.launch {
            val token = try {
                service.getAccessToken(code)
            } catch (e: Exception) {
                onCallbackReceived(service, url)
                showError()
                finishAuth(false)
                return@launch
            }
            saveTokens(null, AccessToken(token.accessToken, token.refreshToken, token.expiresIn, token.scope, token.tokenType, token.rawResponse))
            loginWithCredentials(context, "", token.accessToken) { signedIn ->
                if (signedIn != true) showError()
                finishAuth(signedIn)
            }
        }
    }

    /** Keeps the access and refresh tokens and when the access token expires. */
    open fun saveTokens(request: OAuthRequest?, response: AccessToken) {
        val expiresIn = response.expiresIn
        saveTokens(response.accessToken, response.refreshToken, expiresIn?.let { System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(it.toLong()) })
    }

    /** Tells the callers waiting on this sign-in its result. */
    protected open fun finishAuth(isSuccess: Boolean?) {
        inProgress = false
        dismissLoadingDialog()
        pendingRequests.forEach { it.onResult(isSuccess) }
        pendingRequests.clear()
    }
}
