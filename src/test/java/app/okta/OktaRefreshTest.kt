package app.okta

import app.sync.AttendeeApi
import app.sync.SyncPrefs
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import registration.ProxyRegistrationRepository
import start.AppStart
import start.StartController

/**
 * Signed in through Okta, once the provider's token has expired: the next proxy call (the
 * registrations' read, off the main thread as the app makes it) first has OktaRefreshService trade
 * the refresh token for new tokens and sign in to the proxy again (the expiry is a new one), and the
 * call goes through. The new refresh token stays stored, not the spent one: the re-sign-in's linked
 * account (its SSO id's provider the event's auth source) replaces the sign-in's.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = StartController::class)
class OktaRefreshTest {

    @Test
    fun anExpiredTokenIsRefreshed() {
        val app = OktaSignIn.login("azimov-2026")
        assertTrue(OktaSignIn.signedIn(app))
        val spent = SyncPrefs.getPref("external_refresh_token", "")
        val expired = System.currentTimeMillis() - 1000
        SyncPrefs.putPref("external_token_expires", expired)

        val read = CoroutineScope(Dispatchers.IO).async { ProxyRegistrationRepository().getRegistrations() }

        assertTrue(AppStart.waitFor { read.isCompleted })
        read.getCompleted()
        assertTrue(SyncPrefs.getPref("external_token_expires", 0L) > expired)
        assertTrue(AttendeeApi.getInstance().hasSyncToken())
        val stored = SyncPrefs.getPref("external_refresh_token", "")
        assertTrue(stored.isNotEmpty() && stored != spent)
    }
}
