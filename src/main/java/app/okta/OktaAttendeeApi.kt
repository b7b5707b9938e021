/*
 * Drives an OAuth 2.0 / OpenID Connect sign-in against a configured issuer, then hands the
 * resulting ID token to a second, external login step. startLogin queues the caller's callback,
 * builds a service and calls launchAuthorization. That opens either a Custom Tabs browser, after
 * storing the request and service in companion fields, or an in-app WebDialog. handleRedirect then
 * either exchanges an authorization code for tokens or parses tokens straight from the callback
 * URL; both paths save tokens and end in authorizeInProxyAPI. finishAuth resets inProgress,
 * notifies and clears every queued callback, and clears pending state unless the result is true.
 */
package app.okta

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.Looper
import android.util.Base64
import androidx.fragment.app.FragmentActivity
import app.ui.details.BooleanCallback
import app.util.AppLog
import app.util.AppUtil
import app.sync.SyncPrefs
import auth.oauth.AuthSettings
import auth.response.AuthenticationException
import auth.response.CallbackResponseParser
import auth.response.SsoIdResolver
import webdialog.WebDialogBase
import com.pritelor.okta.activity.BrowserAuthenticationActivity
import com.google.gson.Gson
import com.google.gson.JsonIOException
import com.okta.jwt.JoseException
import java.lang.ref.WeakReference
import java.util.UUID
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import com.github.scribejava.core.builder.api.DefaultApi20
import com.github.scribejava.core.exceptions.OAuthException
import com.okta.jwt.JwtHelper
import com.okta.jwt.JwtVerifier
import oauth.OAuthLoginBase
import webdialog.WebDialog
import org.json.JSONException
import org.json.JSONObject
import app.oauth2.AccessToken
import app.oauth2.TokenException
import oidc.OidcAccessToken
import com.github.scribejava.core.oauth.OAuth20Service

/**
 * Settings feed getSettings and the lazy collaborators below; context is used for package queries,
 * the refresh service and the external login.
 */
open class OktaAttendeeApi(private val settings: AuthSettings, private val context: Context): OAuthLoginBase(settings) {
    /**
     * These fields have private setters, and in this class only launchBrowserAuth writes them, so
     * each browser launch overwrites the previous request and service.
     */
    companion object {
        var lastRequest: OktaRequest? = null
            private set
        var lastService: OAuth20Service? = null
            private set
    }

    override fun getSettings(): AuthSettings { return settings }

    /**
     * Each collaborator is open and lazy, so a subclass can replace it and nothing is built until
     * a flow first needs it.
     */
    protected open val config: OktaConfig by lazy { ConfigFactory.create() }

    protected open val responseParser: CallbackResponseParser by lazy { CallbackResponseParser(getSettings()) }

    protected open val policyStore: OktaPolicyStore by lazy { ModelFactory.create() }

    protected open val tokenExchanger: OktaRefreshService by lazy { OktaRefreshService(context, this) }

    /**
     * Creating the resolver also forces creation of apiClient and config.
     */
    protected open val userIdResolver: SsoIdResolver by lazy { SsoIdResolver(apiClient, config) }

    /**
     * The verifier uses the settings base URL as issuer, the config's audience and the settings
     * client ID.
     */
    protected open val apiClient: JwtVerifier by lazy {
        JwtHelper()
            .setIssuerUrl(getSettings().baseUrl)
            .setAudience(config.jwtAudience)
            .setClientId(getSettings().clientId)
            .build()
    }

    /**
     * Refreshes credentials on attach, which does nothing on the main thread. RuntimeExceptions
     * are only logged, so a refresh error never makes attaching fail.
     */
    override fun onAttached() {
        try {
            doRefresh()
        } catch (e: RuntimeException) {
            AppLog.debug("OktaAttendeeApi", "Exception thrown while refreshing credentials: ${e.message}")
        }
    }

    /**
     * On success the returned user ID and token are stored before the attendee check, whose result
     * both finishes auth and goes to onResult. On failure tokens are cleared and false is
     * reported. Both OIDC paths call this with an empty username and the ID token as the password.
     */
    fun authorizeInProxyAPI(username: String, password: String, onResult: ((Boolean) -> Unit)? = null) {
        performExternalLogin(context, username, password) { loginSuccess, externalUserId, externalToken ->
            if (loginSuccess) {
                SyncPrefs.putPref("external_user_id", externalUserId)
                SyncPrefs.putPref("external_token", externalToken)
                checkAttendeeOptIn { isAttendee ->
                    finishAuth(isAttendee)
                    onResult?.invoke(isAttendee)
                }
            } else {
                clearTokens()
                finishAuth(false)
                onResult?.invoke(false)
            }
        }
    }

    /**
     * A nonce is added when the response type contains "token" (for example "code id_token" or
     * "token") or the default scope contains "openid"; response type "code" with scope "email"
     * sends none. The nonce is kept in the OktaRequest so validateNonce can compare it with the
     * returned ID token.
     */
    protected open fun buildAuthRequest(service: OAuth20Service): OktaRequest {
        var nonce: String? = null
        val responseType = service.responseType
        if (responseType.contains("token") || service.defaultScope.contains("openid")) {
            nonce = StateGenerator().generate()
        }
        // The extras are copied into a mutable map, so adding the nonce does not change the map
        // that getAdditionalParams returned.
        val additionalParams = getAdditionalParams()?.toMutableMap() ?: mutableMapOf()
        if (nonce != null) {
            additionalParams["nonce"] = nonce
        }
        // With PKCE the URL builder creates the challenge and verifier; they travel in the request
        // to the token exchange and are later stored by saveTokens.
        return if (config.isPkceEnabled) {
            val authData = service.createAuthorizationUrlBuilder().additionalParams(additionalParams).initPKCE()
            OktaRequest(authData.build(), nonce, authData.pkce)
        } else {
            OktaRequest(service.getAuthorizationUrl(additionalParams), nonce)
        }
    }

    /**
     * Works like buildAuthRequest but takes the caller's nonce instead of generating one; a null
     * nonce means no nonce parameter is sent.
     */
    fun buildAuthRequestWithNonce(service: OAuth20Service, nonce: String?): OktaRequest {
        val additionalParams = getAdditionalParams()?.toMutableMap() ?: mutableMapOf()
        if (nonce != null) {
            additionalParams["nonce"] = nonce
        }
        return if (config.isPkceEnabled) {
            val authData = service.createAuthorizationUrlBuilder().additionalParams(additionalParams).initPKCE()
            OktaRequest(authData.build(), nonce, authData.pkce)
        } else {
            OktaRequest(service.getAuthorizationUrl(additionalParams), nonce)
        }
    }

    /**
     * Implicit-flow path that reads tokens from the redirect URL itself. A parse failure shows the
     * error dialog and fails the flow; otherwise onTokenReceived runs in the inherited coroutine
     * scope.
     */
    protected open fun extractAccessToken(request: OktaRequest, responseUrl: String) {
        val accessToken = try {
            responseParser.parseCallback(responseUrl)
        } catch (e: OAuthException) {
            handleError(e)
            return
        }
        coroutineScope.launch { onTokenReceived(request, accessToken) }
    }

    /**
     * Returns the settings extras as a string map, or null when they are absent, empty or not
     * parsed as a map; a JsonIOException is logged and also gives null.
     */
    open fun getAdditionalParams(): Map<String, String>? {
        val extras = getSettings().extras
        if (null == extras || extras.length() < 1) {
            return null
        }
        val gson = Gson()
        var result: Map<String, String>? = null
        try {
            val params = gson.fromJson(extras.toString(), Map::class.java)
            if (params is Map<*, *>) {
                @Suppress("UNCHECKED_CAST")
                result = params as Map<String, String>
            }
        } catch (e: JsonIOException) {
            AppLog.verbose("OktaAttendeeApi", "additionalParams: $e")
        }

        return result
    }

    /**
     * Lists browsers that open http links and also offer the Custom Tabs service, preferring the
     * system default. Example: if A is the default and A, B and C all support Custom Tabs, the
     * result is [A]; if A lacks support, it is [B, C]; if none support it, the list is empty.
     */
    fun findCustomTabBrowsers(): ArrayList<ResolveInfo> {
        val pm = context.packageManager
        // An http URI with an empty host is enough to match browsers by scheme alone.
        val uri = Uri.fromParts("http", "", null)
        val activityIntent = Intent().setAction(Intent.ACTION_VIEW).addCategory(Intent.CATEGORY_BROWSABLE).setData(uri)
        // MATCH_ALL also returns non-default handlers, so every installed browser gets checked.
        val activities = pm.queryIntentActivities(activityIntent, PackageManager.MATCH_ALL)
        val packagesSupportingCustomTabs = ArrayList<ResolveInfo>()
        for (info in activities) {
            val serviceIntent = Intent()
            serviceIntent.action = "android.support.customtabs.action.CustomTabsService"
            serviceIntent.setPackage(info.activityInfo.packageName)
            if (pm.resolveService(serviceIntent, 0) != null) {
                packagesSupportingCustomTabs.add(info)
            }
        }
        // When no default handler resolves, defPackage is null, so no candidate matches and all of
        // them go to others.
        val defaultHandler = pm.resolveActivity(activityIntent, PackageManager.MATCH_DEFAULT_ONLY)
        var defaultBrowser: MutableList<ResolveInfo> = mutableListOf()
        val others: MutableList<ResolveInfo> = mutableListOf()
        for (browser in packagesSupportingCustomTabs) {
            val browserPackage = browser.activityInfo.packageName
            val defPackage = defaultHandler?.activityInfo?.packageName
            if (browserPackage == defPackage) {
                defaultBrowser.add(browser)
            } else {
                others.add(browser)
            }
        }
        // If the default browser lacks Custom Tabs, the other supporting browsers are returned
        // instead.
        if (defaultBrowser.isEmpty()) {
            defaultBrowser = others
        }
        return defaultBrowser as ArrayList<ResolveInfo>
    }

    /**
     * Besides the base tokens, removes the ID token and PKCE values written by saveTokens and the
     * refresh token that tryAutoLogin checks.
     */
    override fun clearTokens() {
        super.clearTokens()
        SyncPrefs.removePref("external_refresh_token")
        SyncPrefs.removePref("external_openid_id_token")
        SyncPrefs.removePref("pkce_code_challenge")
        SyncPrefs.removePref("pkce_code_verifier")
    }

    /**
     * Only one authorization runs at a time: a call made while inProgress only updates the
     * activity reference and returns. inProgress stays set until finishAuth, and the cast throws
     * if the activity is not a FragmentActivity.
     */
    override fun launchAuthorization(activity: Activity, service: OAuth20Service) {
        activityRef = WeakReference(activity as FragmentActivity)
        if (inProgress) {
            return
        }
        inProgress = true
        // A policy already present in the store is replaced with the configured b2cPolicy before
        // the flow starts.
        if (policyStore.hasPolicy()) {
            policyStore.setOauthPolicy(config.b2cPolicy)
        }
        // External-browser mode uses the first Custom Tabs browser in the list; with no browser,
        // or no package name, it falls back to the in-app dialog.
        if (config.isLoginWithExternalBrowser) {
            val browsers = findCustomTabBrowsers()
            if (browsers.isEmpty()) {
                startWebAuth(service)
                return
            }
            val packageName = browsers[0].activityInfo?.packageName
            if (packageName != null) {
                launchBrowserAuth(activity, service, packageName)
                return
            }
        }
        startWebAuth(service)
    }

    protected open fun createAuthCallback(oktaRequest: OktaRequest, service: OAuth20Service): WebDialog.WebDialogListener {
        return OAuthWebViewClient(service, this, oktaRequest)
    }

    /**
     * The request and service go into the companion fields before the activity starts, because the
     * intent carries only the browser package name.
     */
    protected open fun launchBrowserAuth(activity: Activity, service: OAuth20Service, browserPackageName: String) {
        lastRequest = buildAuthRequest(service)
        lastService = service
        val intent = Intent(activity, BrowserAuthenticationActivity::class.java)
        intent.putExtra("external_browser_package_name", browserPackageName)
        activityRef?.get()?.startActivity(intent)
    }

    protected open fun startWebAuth(service: OAuth20Service) {
        val oktaRequest = buildAuthRequest(service)
        // The weak reference is read inside the UI-thread block, so no dialog appears if the
        // activity has been collected by then.
        AppUtil.runOnUiThread {
            val activity = activityRef?.get()
            if (activity != null) {
                val dialog = WebDialog(activity, oktaRequest.authorizationUrl, createAuthCallback(oktaRequest, service))
                webDialogRef = WeakReference(dialog)
                dialog.show()
            }
        }
    }

    override fun getApi(): DefaultApi20 {
        return OktaService(getSettings())
    }

    /**
     * True when the redirect's error_description parameter contains the fixed code; a missing
     * parameter becomes an empty string and gives false.
     */
    fun isPolicyRequiredError(url: String): Boolean {
        return Uri.parse(url).getQueryParameter("error_description").orEmpty().contains("AADB2C90118")
    }

    /**
     * Base64url-decodes the second dot-separated part of the token and compares its nonce claim
     * with the expected value. A token with fewer than three parts, such as "a.b", returns false;
     * a payload without a nonce claim makes getString throw JSONException.
     */
    @Throws(JSONException::class)
    fun validateNonce(idToken: String, nonce: String?): Boolean {
        val components = idToken.split(".")
        if (components.size < 3) {
            return false
        }
        val field = components[1]
        val data = Base64.decode(field, Base64.URL_SAFE)
        val json = String(data, Charsets.UTF_8)
        val jwt = JSONObject(json)
        return jwt.getString("nonce") == nonce
    }

    /**
     * Every queued callback gets the same value, which may be null, and the queue is cleared
     * afterwards so each callback runs once; any result other than true also clears pending state.
     */
    open fun finishAuth(isSuccess: Boolean?) {
        inProgress = false
        dismissLoadingDialog()
        for (request in pendingRequests) {
            request.onResult(isSuccess)
        }
        pendingRequests.clear()
        if (isSuccess != true) {
            clearPendingState()
        }
    }

    /**
     * Shows the configured invalid-login dialog on the UI thread. finishAuth(false) runs right
     * away, not when the dialog is closed.
     */
    protected open fun handleError(e: Throwable) {
        AppUtil.runOnUiThread {
            val dlg = AlertDialog.Builder(activityRef?.get())
                .setTitle(config.invalidLoginTitle)
                .setMessage(config.invalidLoginMessage)
                .setNeutralButton(config.invalidLoginButton, { _, _ -> })
                .create()
            dlg.show()
        }
        AppLog.verbose("OktaAttendeeApi", e.message)
        finishAuth(false)
    }

    /**
     * Authorization-code path: the callback URL must yield an authorization that matches this
     * service and carries a code, otherwise the flow fails. The code exchange runs on
     * Dispatchers.IO, and the ID token's nonce is checked before tokens are saved and the external
     * login runs.
     */
    protected open fun requestAccessToken(request: OktaRequest, service: OAuth20Service, responseUrl: String) {
        val authorization = authorizationFor(service, responseUrl)
        if (authorization != null && matchesService(service, authorization)) {
            val code = authorization.code
            if (code == null) {
                endAuthorization()
                finishAuth(false)
                return
            }
            showLoadingDialog()
            coroutineScope.launch {
                // A TokenException leaves tokenResponse null, so after the error is reported the
                // block below is skipped.
                val tokenResponse: AccessToken? = try {
                    withContext(Dispatchers.IO) { TokenRequestCoroutine(service, code, request) }
                } catch (e2: TokenException) {
                    onCallbackReceived(service, responseUrl)
                    handleError(e2)
                    null
                }

                if (tokenResponse != null) {
                    try {
                        val tokenJson = JSONObject(tokenResponse.rawResponse)
                        val idToken = tokenJson.getString("id_token")

                        // A mismatch is raised as JoseException so that it shares the failure
                        // handling below.
                        if (!validateNonce(idToken, request.nonce)) {
                            throw JoseException("Failed to validate nonce")
                        }
                        saveTokens(request, tokenResponse)

                        authorizeInProxyAPI("", idToken)
                    } catch (e: JoseException) {
                        AppLog.debug("OktaAttendeeApi", e.message)
                        onCallbackReceived(service, responseUrl)
                        finishAuth(false)
                    } catch (e: JSONException) {
                        AppLog.debug("OktaAttendeeApi", e.message)
                        onCallbackReceived(service, responseUrl)
                        finishAuth(false)
                    }
                }
            }
        } else {
            onCallbackReceived(service, responseUrl)
            finishAuth(false)
        }
    }

    /**
     * Routes by response type: any type containing "code", including "code id_token", uses the
     * code exchange, and all others read tokens from the URL.
     */
    open fun handleRedirect(request: OktaRequest, service: OAuth20Service, responseUrl: String) {
        val responseType = service.responseType
        if (responseType.contains("code")) {
            requestAccessToken(request, service, responseUrl)
        } else {
            extractAccessToken(request, responseUrl)
        }
    }

    /**
     * The cast requires an OIDC token. The resolved SSO ID is stored before tokens are saved, and
     * JOSE or authentication failures end in the error dialog.
     */
    protected open fun onTokenReceived(oktaRequest: OktaRequest, accessToken: AccessToken) {
        val idToken = (accessToken as OidcAccessToken).idToken
        try {
            val userId = userIdResolver.extractSsoId(oktaRequest, accessToken)
            SyncPrefs.putPref("external_user_id", userId)
            saveTokens(oktaRequest, accessToken)

            authorizeInProxyAPI("", idToken)
        } catch (e: JoseException) {
            AppLog.debug("OktaAttendeeApi", e.message)
            handleError(e)
        } catch (e: AuthenticationException) {
            handleError(e)
        }
    }

    /**
     * The expiration is absolute epoch milliseconds: expiresIn 3600 gives now plus 3,600,000, and
     * a missing value stores 0. PKCE values are written only when a request is given, and they are
     * null when PKCE was off.
     */
    open fun saveTokens(request: OktaRequest?, response: AccessToken) {
        val expiresIn = response.expiresIn
        val expiration = if (expiresIn == null) 0L else System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(expiresIn.toLong())
        super.saveTokens(response.accessToken, response.refreshToken, expiration)
        if (response is OidcAccessToken) {
            SyncPrefs.putPref("external_openid_id_token", response.idToken)
        }
        if (request != null) {
            SyncPrefs.putPref("pkce_code_challenge", request.pkce?.codeChallenge)
            SyncPrefs.putPref("pkce_code_verifier", request.pkce?.codeVerifier)
        }
    }

    /**
     * Pending state is cleared before the base class's logout runs.
     */
    override fun logout() {
        clearPendingState()
        super.logout()
    }

    /**
     * The callback is queued before launching, so even a call ignored because a flow is already
     * running gets its result from that flow's finishAuth.
     */
    override fun startLogin(activity: FragmentActivity, onFinishListener: BooleanCallback) {
        activityRef = WeakReference(activity)
        pendingRequests.add(onFinishListener)
        // A fresh random UUID is generated for each login call.
        val service = OktaAuthService(
            OktaService(getSettings()),
            getSettings().clientId,
            getSettings().clientSecret,
            getSettings().callbackUrl,
            getSettings().scope(),
            UUID.randomUUID().toString(),
            getSettings().responseType,
            null,
            null,
            null
        )
        launchAuthorization(activity, service)
    }

    /**
     * With a stored refresh token, a forced refresh runs and true is returned without calling
     * onFinishListener; only a RuntimeException reports false. Without that token, the base class
     * decides.
     */
    override fun tryAutoLogin(onFinishListener: BooleanCallback?, flag: Boolean): Boolean {
        if ((SyncPrefs.getPref("external_refresh_token", "") as String).isNotBlank()) {
            try {
                doRefresh(force = true)
                return true
            } catch (e: RuntimeException) {
                onFinishListener?.onResult(false)
                return false
            }
        }
        return super.tryAutoLogin(onFinishListener, flag)
    }

    // Only refreshes when called off the main thread
    private fun doRefresh(force: Boolean = false) {
        // The check compares threads directly. On a worker thread, runBlocking holds it until the
        // synchronized refresh finishes on the IO dispatcher.
        if (Looper.getMainLooper().thread != Thread.currentThread()) {
            runBlocking(Dispatchers.IO) {
                tokenExchanger.synchronizedRefresh(force)
            }
        }
    }
}
