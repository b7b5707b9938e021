/*
 * Coordinates LinkedIn login and logout. awaitLogin opens the login route and returns a Single
 * that completes with the next value passed to onLoginResult. An attendee logout event clears
 * stored credentials and all WebView cookies.
 */
package integration.linkedin

import android.webkit.CookieManager
import app.bus.EventBus
import app.events.Nav
import app.sync.AttendeeApi
import app.util.AppUtil
import app.util.ReplaceInfoUtil
import io.Subscribe
import io.reactivex.Single
import io.reactivex.subjects.PublishSubject
import java.util.concurrent.atomic.AtomicBoolean

open class LinkedInSessionManager(private val accountManager: LinkedInPreferences) {

    private val loginSubject: PublishSubject<Boolean> = PublishSubject.create()
    private val loggedIn = AtomicBoolean()

    init {
        AppUtil.runOnUiThread { EventBus.register(this) }
    }

    @Subscribe
    fun attendeeLogout(onAttendeeLogout: AttendeeApi.LogoutEvent) {
        this.logout()
    }

    /**
     * The flag stays set until onLoginResult, so concurrent callers share one login page. The
     * subject does not replay results, so a caller must subscribe before the result arrives.
     */
    open fun awaitLogin(): Single<Boolean> {
        // Only open the login page when no login is already pending.
        if (!loggedIn.getAndSet(true)) {
            AppUtil.runOnUiThread { ReplaceInfoUtil.post(Nav("/login_linkedin")) }
        }
        return loginSubject.firstOrError()
    }

    open fun logout() {
        this.accountManager.setAccount(null)
        CookieManager.getInstance().removeAllCookies(null)
    }

    fun onLoginResult(success: Boolean) {
        loggedIn.set(false)
        loginSubject.onNext(success)
    }
}
