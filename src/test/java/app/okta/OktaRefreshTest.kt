package app.okta

import app.sync.AttendeeApi
import app.sync.SyncPrefs
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import org.junit.Assert.assertNotEquals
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
 * the refresh token for new tokens and sign in to the proxy again, and the call goes through.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = StartController::class)
class OktaRefreshTest {

    @Test
    fun anExpiredTokenIsRefreshed() {
        val app = OktaSignIn.login("azimov-2026")
        assertTrue(OktaSignIn.signedIn(app))
        val refreshToken = SyncPrefs.getPref("external_refresh_token", "")
        val expired = System.currentTimeMillis() - 1000
        SyncPrefs.putPref("external_token_expires", expired)

        val read = CoroutineScope(Dispatchers.IO).async { ProxyRegistrationRepository().getRegistrations() }

        assertTrue(AppStart.waitFor { read.isCompleted })
        read.getCompleted()
        assertNotEquals(refreshToken, SyncPrefs.getPref("external_refresh_token", ""))
        assertTrue(SyncPrefs.getPref("external_token_expires", 0L) > expired)
        assertTrue(AttendeeApi.getInstance().hasSyncToken())
    }
}
