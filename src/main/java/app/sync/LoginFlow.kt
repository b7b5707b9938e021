/*
 * Connects a login dialog and Rx login to one stored callback: startLogin saves the callback and
 * shows the dialog, and each login result, or null on logout, is passed to that callback.
 */
package app.sync

import androidx.fragment.app.Fragment
import app.auth.internal.LoginV2DialogFragment
import app.ui.details.BooleanCallback
import app.util.AppUtil
import com.selbero.azimov.Controller
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import v4.LoginHandler

open class LoginFlow : LoginFragment(), LoginHandler {

    /**
     * Shows nothing without a fragment manager or after its state is saved; the "login" tag lets
     * startLogin detect a dialog that is already open.
     */
    private fun showLoginDialog(fragment: Fragment?) {
        val fm = fragment?.fragmentManager
        if (fm != null && !fm.isStateSaved) {
            LoginV2DialogFragment().show(fm, "login")
        }
    }

    private fun performLogin(username: String, password: String, emitter: ObservableEmitter<Boolean>) {
        // A null success counts as failure for subscribers, while the stored callback receives the
        // raw value.
        loginWithCredentials(Controller.getAppContext(), username, password) { success ->
            emitter.onNext(success == true)
            emitter.onComplete()
            callback?.onResult(success)
        }
    }

    /**
     * Observable.create is cold, so each subscription runs a new credential login.
     */
    override fun login(username: String, password: String): Observable<Boolean> =
        Observable.create { emitter: ObservableEmitter<Boolean> -> performLogin(username, password, emitter) }

    override fun logout() {
        super.logout()
        callback?.onResult(null)
    }

    override fun startLogin(fragment: Fragment?, callback: BooleanCallback?) {
        val fm = fragment?.fragmentManager

        // If already in the backstack, return
        if (fm != null && fm.findFragmentByTag("login") != null) {
            return
        }

        // Save the callback
        this.callback = callback

        // Show the dialog on the ui thread
        AppUtil.runOnUiThread { showLoginDialog(fragment) }
    }
}
