package proxy

import app.proxy.auth.ProxyAuthServiceImpl
import app.sync.SyncPrefs
import com.selbero.azimov.model.Meeting
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import start.AppStart
import start.StartController

/**
 * From the program's start, signed in (and through the proxy): the Favourites screen, as it opens,
 * syncs the attendee's proxy meetings from the backend stand-in into the user database.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = StartController::class)
class MeetingsFromStartTest {

    @Test
    fun theFavouritesSyncBringsTheAttendeesMeetings() {
        val app = AppStart.launch()
        assertTrue(AppStart.signIn("ada@example.org", "azimov-2026"))
        // The proxy's sign-in: the SSO id and token its calls carry (ProxyAttendeeAuth keeps them).
        val login = runBlocking { ProxyAuthServiceImpl().login("ada@example.org", "azimov-2026") }
        SyncPrefs.putPref("external_user_id", login.userId)
        SyncPrefs.putPref("external_token", login.userToken)

        app.tap("Drawer open").tap("Favourites") // signed in, it syncs as it opens
        assertTrue(AppStart.waitFor { Meeting.findIdByOriginalId("mtg-1") > 0 })
        assertEquals("Partnership chat", Meeting(Meeting.findIdByOriginalId("mtg-1")).name())
    }
}
