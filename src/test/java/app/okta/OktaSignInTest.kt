package app.okta

import app.sync.AttendeeApi
import app.sync.SyncPrefs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import start.StartController

/**
 * From the start, with the event signing in through Okta (auth source "okta"): the Attendees
 * screen's Login opens the provider's page, and Ada, signed in there, is signed in to the event.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = StartController::class)
class OktaSignInTest {

    @Test
    fun signsInThroughOkta() {
        val app = OktaSignIn.login("azimov-2026")

        assertTrue(AttendeeApi.getInstance() is OktaAttendeeApi)
        assertTrue(OktaSignIn.signedIn(app))
        assertEquals("ada@example.org", SyncPrefs.getPref("external_user_id", ""))
    }
}
