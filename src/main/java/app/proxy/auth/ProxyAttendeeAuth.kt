/*
 * Logs attendees in through a proxy service, on top of ExternalAttendeeApi. performExternalLogin
 * runs AuthService.login in a background coroutine, turns proxy and HTTP errors into an alert or
 * toast plus a failed response, and hands the result to the callback on the main thread.
 * validateAndLogin checks the form, shows a loading dialog and calls loginWithCredentials; on
 * success, onLoginSubmitResult saves the credentials. tryAutoLogin replays those saved credentials
 * and clears them when the result is false. Each launched job is kept so that logout can cancel
 * it.
 */
package app.proxy.auth

import android.app.ProgressDialog
import android.content.Context
import android.view.View
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import app.config.AppConfig
import app.controller.DialogProvider
import app.crypto.store.PreferenceRegistry
import app.extensions.getComponent
import app.proxy.ProxyException
import app.proxy.ProxyHttpErrorException
import app.sync.ExternalAttendeeApi
import app.ui.details.BooleanCallback
import app.ui.details.PreferenceStore
import app.util.ApiSigning
import app.util.AppUtil
import com.pritelor.core.model.AppInfoProvider
import com.pritelor.core.model.ProductCore
import com.pritelor.proxy.AlertPresenter
import com.pritelor.proxy.ErrorMessageResolver
import com.pritelor.proxy.R
import com.google.android.material.textfield.TextInputLayout
import com.selbero.azimov.Controller
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import java.lang.ref.WeakReference
import java.util.concurrent.CancellationException

open class ProxyAttendeeAuth(
    val authService: AuthService = ProxyAuthServiceImpl(),
    val coroutineScope: CoroutineScope = CoroutineScope(Dispatchers.IO + SupervisorJob()),
    val proxyHelper: AlertPresenter = AlertPresenter(),
    val proxyHttpMessageHandler: ErrorMessageResolver = ErrorMessageResolver(),
) : ExternalAttendeeApi() {
    /**
     * App info is read once at construction, and its event code selects the preference store that
     * holds saved credentials.
     */
    private val eventData = ProductCore
        .getInstance()
        .getComponent<AppInfoProvider>()
        .appInfo
    val proxyStore: PreferenceStore = run {
        // When the app info has no event code, the pid string resource is used as the store key
        // instead.
        val eventCode = eventData.eventCode ?: Controller.getAppContext().getString(R.string.pid)
        ProductCore.getInstance().getComponent<PreferenceRegistry>().getEventStore(eventCode)
    }

    /**
     * Held weakly so this object does not keep the dialog fragment from being collected. It is
     * empty until validateAndLogin shows a dialog, so a dismissal before then does nothing.
     */
    private var loginDialog: WeakReference<(DialogFragment)> = WeakReference(null)

    /**
     * Proxy login
     *
     * @param onFinishListener Login completion callback
     */
    override fun performExternalLogin(context: Context, username: String, password: String, onFinishListener: LoginCallback) {
        // The job is recorded in jobs so that logout can cancel both the login call and the
        // pending callback delivery.
        jobs.add(coroutineScope.launch {
            // Only ProxyException and ProxyHttpErrorException are caught. Both become a failed
            // response with an empty id and token, so the listener is still called. Any other
            // exception ends the coroutine without calling the listener.
            val loginResponse = try {
                authService.login(username, password)
            } catch (e: ProxyException) {
                proxyHelper.showAlert()
                AuthService.LoginResponse(false, "", "")
            } catch (e: ProxyHttpErrorException) {
                proxyHttpMessageHandler.showErrorToast(
                    url = e.requestUrl,
                    errorCode = e.errorCode,
                    requestedMethod = e.writeMethod,
                    serverMessage = e.fallbackErrorMessage
                )
                AuthService.LoginResponse(false, "", "")
            }

            // This child coroutine delivers on the main dispatcher so the listener can touch UI.
            // Because it is a child of the tracked job, cancelling that job also drops the
            // delivery.
            launch(Dispatchers.Main) {
                onFinishListener.onLoginResult(
                    loginResponse.success,
                    loginResponse.userId,
                    loginResponse.userToken,
                )
            }
        })
    }

    /**
     * Returns an empty string rather than null when AppConfig holds no token.
     */
    override fun getExternalAuthToken(): String = AppConfig.getAuthToken() ?: ""

    /**
     * Result path for auto-login. An explicit false removes the saved credentials so they are not
     * replayed again. True or null leave them in place, and the callback receives the state
     * unchanged.
     */
    private fun onExternalLoginResult(callback: BooleanCallback?,  state: Boolean?) {
        if (state == false) {
            proxyStore.remove("external_username")
            proxyStore.remove("external_password")
        }
        callback?.onResult(state)
    }

    /**
     * Result path for the login form. Only an explicit true saves the entered credentials, under
     * the same keys that tryAutoLogin reads. Dismissal is posted to the UI thread, while the
     * listener is called on the current thread.
     */
    private fun onLoginSubmitResult(username: String, password: String, onFinishListener: BooleanCallback, activity: FragmentActivity, state: Boolean?) {
        if (state == true) {
            proxyStore.putString("external_username", username)
            proxyStore.putString("external_password", password)
        }
        AppUtil.runOnUiThread { dismissLoadingDialog(activity) }
        onFinishListener.onResult(state)
    }

    /**
     * The dialog is only dismissed while it is still added and the activity is not finishing.
     */
    private fun dismissLoadingDialog(activity: FragmentActivity) {
        loginDialog.get()?.let { dialog ->
            if (dialog.isAdded && !activity.isFinishing) {
                dialog.dismiss()
            }
        }
    }

    /**
     * Returns without calling the listener when ApiSigning.requireNetwork is false or when
     * validateFields rejects the input.
     */
    override fun validateAndLogin(
        activity: FragmentActivity,
        attendeeAuthView: View,
        tilUsername: TextInputLayout,
        tilPassword: TextInputLayout,
        onFinishListener: BooleanCallback,
    ) {
        if (!ApiSigning.requireNetwork()) {
            return
        }
        val username = readEditTextFrom(attendeeAuthView, tilUsername.editText)
        val password = readEditText(tilPassword.editText)

        if(validateFields(attendeeAuthView, tilUsername, tilPassword, username, password)) {
            // The reference is replaced on each submit, so only the most recently shown dialog is
            // dismissed when a result arrives.
            val loadingDialog = DialogProvider.getLoadingDialogFragment(activity.getString(R.string.loading), ProgressDialog.STYLE_SPINNER)
            loadingDialog.show(activity.supportFragmentManager, null)
            loginDialog = WeakReference(loadingDialog)

            loginWithCredentials(activity, username, password) { state ->
                onLoginSubmitResult(username, password, onFinishListener, activity, state)
            }
        }
    }

    /**
     * Collects the jobs launched by performExternalLogin. Entries are not removed after they
     * finish.
     */
    private val jobs = ArrayList<Job>()
    override fun logout() {
        super.logout()
        // Runs after super.logout. Cancelling a job that has already completed has no effect, and
        // the list keeps its entries.
        jobs.forEach { it.cancel(CancellationException("Logout was called.")) }
    }

    /**
     * Returns true once a login has started with both saved values non-empty; its result arrives
     * later through onExternalLoginResult. Otherwise it returns false, and the listener receives
     * false only when displayFail is set and a listener exists.
     */
    override fun tryAutoLogin(onFinishListener: BooleanCallback?, displayFail: Boolean): Boolean {
        val username = proxyStore.getString("external_username", "");
        val password = proxyStore.getString("external_password", "");
        if (!username.isNullOrEmpty() && !password.isNullOrEmpty()) {
            loginWithCredentials(Controller.getAppContext(), username, password) { state ->
                onExternalLoginResult(onFinishListener, state)
            }
            return true
        }
        if (displayFail && onFinishListener != null) {
            onFinishListener.onResult(false)
        }
        return false
    }

    /**
     * Open hook for subclasses; does nothing by default.
     */
     open fun onAttached() {}
}
