package app.okta

import app.sync.AttendeeApi
import app.sync.SyncPrefs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import start.AppStart
import start.StartController

/**
 * Signed in through Okta, the app's log-out link (/logout) signs the attendee out and
 * forgets the provider's tokens, so no refresh signs them back in.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = StartController::class)
class OktaLogoutTest {

    @Test
    fun logsOut() {
        val app = OktaSignIn.login("azimov-2026")
        assertTrue(OktaSignIn.signedIn(app))

        app.tap("/logout")

        assertTrue(AppStart.waitFor { !AttendeeApi.getInstance().hasSyncToken() })
        assertEquals("", SyncPrefs.getPref("external_refresh_token", ""))
        assertFalse(AttendeeApi.getInstance().tryAutoLogin(null, false))
    }
}
