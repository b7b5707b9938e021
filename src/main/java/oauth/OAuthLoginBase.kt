/*
 * Base for OAuth 2 sign-ins that run in a web dialog and keep tokens in SyncPrefs. Subclasses
 * supply the API and settings and launch the authorization. startAuthorization first logs out,
 * clearing tokens, the attendee cache, cookies, saved credentials and the external user id, then
 * builds a service and launches it only if the activity is alive. The activity, loading dialog and
 * web page are held weakly, so the dialog steps re-read them on the UI thread and do nothing once
 * they are gone.
 */
package oauth

import android.app.Activity
import android.app.ProgressDialog
import android.webkit.CookieManager
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import auth.oauth.AuthSettings
import app.controller.DialogProvider
import app.ui.details.BooleanCallback
import app.proxy.auth.ProxyAttendeeAuth
import snackbar.SnackbarBuilder
import app.sync.AttendeeApi
import app.sync.SyncPrefs
import app.util.AppLog
import app.util.AppUtil
import java.lang.ref.WeakReference
import com.github.scribejava.core.builder.api.DefaultApi20
import com.github.scribejava.core.model.OAuth2Authorization
import com.github.scribejava.core.oauth.OAuth20Service
import app.okta.OktaAuthService
import webdialog.WebDialogBase

abstract class OAuthLoginBase(private val settings: AuthSettings) : ProxyAttendeeAuth() {
   companion object

   /**
    * Callbacks waiting for the sign-in; a HashSet keeps a callback added twice only once.
    */
   protected val  pendingRequests = HashSet<BooleanCallback>()
   protected var  inProgress = false
   protected var  activityRef = WeakReference<FragmentActivity>(null)
   protected var  dialogRef = WeakReference<DialogFragment>(null)
   /** The sign-in's web page, which its page listener closes once the provider sends it back. */
   var  webDialogRef = WeakReference<WebDialogBase>(null)

   protected abstract fun getApi(): DefaultApi20

   protected abstract fun getSettings(): AuthSettings

   protected open fun canRetry(): Boolean {
      return false
   }

   protected open fun onCallbackReceived(service: OAuth20Service, url: String) {
   }

   protected open fun buildAuthService(): OAuth20Service {
      return EBOAuthServiceBuilder(getSettings()).build(getApi())
   }

   protected abstract fun launchAuthorization(activity: Activity, service: OAuth20Service)

   protected open fun clearCookies() {
      CookieManager.getInstance().removeAllCookies(null)
   }

   protected open fun logout2() {
      clearTokens()
      AttendeeApi.clearCache()
      clearCookies()
      clearSavedCredentials()
      SyncPrefs.removePref("external_user_id")
   }

   protected open fun clearTokens() {
      val authStore = SyncPrefs
      authStore.removePref("external_token")
      // The refresh token is saved under "external_refresh_token", so it is removed from
      // that key.
      authStore.removePref("external_refresh_token")
      authStore.removePref("external_token_expires")
   }

   protected open fun dismissLoadingDialog() {
      AppUtil.runOnUiThread { ->
         val activity = activityRef.get() ?: return@runOnUiThread
         val dialog = dialogRef.get()
         if (dialog != null && dialog.isAdded() && !activity.isFinishing) {
            dialog.dismiss()
         }
         // The reference is cleared even when nothing was dismissed, so a later call does nothing
         // until a new dialog is shown.
         dialogRef.clear()
      }
   }

   protected open fun showError(message: String = getSettings().getLoginErrorMessage()) {
      AppUtil.runOnUiThread { ->
         SnackbarBuilder.create()
            .message(message)
            .show()
      }
   }

   protected open fun authorizationFor(service: OAuth20Service, url: String): OAuth2Authorization? {
      // Only URLs that begin with the service's callback are parsed; any other page load in the
      // dialog gives null.
      return if (url.startsWith(service.callback)) service.extractAuthorization(url) else null
   }

   /**
    * A service that is not an OktaAuthService compares a null state, so it matches only an
    * authorization that carries no state either.
    */
   protected open fun matchesService(service: OAuth20Service, authorization: OAuth2Authorization): Boolean {
      // The state that the service sent (an OktaAuthService keeps one; EBOAuthServiceBuilder's none).
      return (service as? OktaAuthService)?.state == authorization.state
   }

   /** Ends an authorization that the provider sent back without a code (it refused the sign-in): says so. */
   protected open fun endAuthorization() {
      showError()
   }

   /** Forgets the sign-in under way: the callbacks still waiting on it, and its web page, which closes. */
   protected open fun clearPendingState() {
      inProgress = false
      pendingRequests.clear()
      val page = webDialogRef.get() ?: return
      // The reference is cleared before the dismiss is posted, so a second call finds no page and
      // does not dismiss it twice.
      webDialogRef.clear()
      AppUtil.runOnUiThread { page.dismiss() }
   }

   protected open fun startAuthorization() {
      inProgress = false
      // Logging out first means the new sign-in starts with no stored tokens, cookies or
      // credentials.
      logout2()
      val activity = activityRef.get()
      // With a null or finishing activity, nothing is launched, though the logout has already
      // taken effect.
      if (activity != null && !activity.isFinishing) {
         launchAuthorization(activity, buildAuthService())
      }
   }

   protected open fun saveTokens(accessToken: String, refreshToken: String?, expires: Long?) {
      val authStore = SyncPrefs
      authStore.putPref("external_token", accessToken)
      // A null refresh token or expiry leaves any stored value in place rather than removing it;
      // only the access token is always overwritten.
      if (refreshToken != null) {
         authStore.putPref("external_refresh_token", refreshToken)
      }
      if (expires != null) {
         authStore.putPref("external_token_expires", expires)
      }
   }

   protected open fun isRedirectUrl(url: String): Boolean {
      val redirectUrl = getSettings().getCallbackUrl()
      // This is a substring test, unlike authorizationFor's prefix test, so a URL carrying the
      // callback anywhere, such as inside a query parameter, also counts.
      return redirectUrl != null && !redirectUrl.isBlank() && url.contains(redirectUrl)
   }

   protected open fun showLoadingDialog() {
      AppUtil.runOnUiThread { ->
         val activity = activityRef.get() ?: return@runOnUiThread
         val dialog = DialogProvider.getLoadingDialogFragment(activity.getString(OAuthConstants.LOADING_MESSAGE), ProgressDialog.STYLE_SPINNER)
         // Not cancelable, so the user cannot dismiss it while the sign-in is still running.
         dialog.isCancelable = false
         // show throws IllegalStateException once the activity has saved its state; the error is
         // only logged, and the dialog is still remembered so that dismissLoadingDialog can try
         // it.
         try {
            dialog.show(activity.supportFragmentManager, null)
         } catch (e: IllegalStateException) {
            AppLog.verbose("OAuth20AttendeeApi", e.message)
         }

         dialogRef = WeakReference(dialog)
      }
   }
}
