package integration.linkedin

import android.webkit.CookieManager
import app.bus.EventBusHelper
import app.events.Nav
import app.sync.AttendeeApi
import app.util.AppUtil
import app.util.ReplaceInfoUtil
import es.z_2
import io.h_2
import it.b_2
import java.util.concurrent.atomic.AtomicBoolean

open class LinkedInSessionManager(private val accountManager: LinkedInPreferences) {

    /**
     * Emits the outcome of every login attempt to all current subscribers.
     */
    private val loginSubject: b_2<Boolean> = b_2.h1()
    private val loggedIn = AtomicBoolean()

    init {
        AppUtil.runOnUiThread { EventBusHelper.register(this) }
    }

    @h_2
    fun attendeeLogout(onAttendeeLogout: AttendeeApi.LogoutEvent) {
        this.logout()
    }

    /**
     * Concurrent callers share one login page and all receive the next result.
     */
    open fun awaitLogin(): z_2<Boolean> {
        // Only open the login page when no login is already pending.
        if (!loggedIn.getAndSet(true)) {
            AppUtil.runOnUiThread { ReplaceInfoUtil.post(Nav("/login_linkedin")) }
        }
        return loginSubject.S()
    }

    /**
     * Clears stored credentials and every WebView cookie, not only those set during login.
     */
    open fun logout() {
        this.accountManager.setAccount(null)
        CookieManager.getInstance().removeAllCookies(null)
    }

    /**
     * Resets the pending flag before emitting, so a subscriber reacting to the result can start a
     * new login.
     */
    fun onLoginResult(success: Boolean) {
        loggedIn.set(false)
        loginSubject.onNext(success)
    }
}
