package app.proxy.auth

import android.content.Intent
import android.net.Uri
import app.okta.OktaSignIn
import app.sync.AttendeeApi
import app.sync.SyncPrefs
import com.selbero.azimov.Controller
import com.selbero.azimov.DualPanelActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import start.StartController

/**
 * From the start, with the event signing in through the proxy (auth source "proxy"): Ada's e-mail
 * and password in the Attendees screen's login dialog sign her in to the proxy and, with the
 * proxy's SSO id and token, to the event; her invitation comes with the sync that follows.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = StartController::class)
class ProxySignInTest {

    @Test
    fun signsInThroughTheProxy() {
        val app = OktaSignIn.proxyLogin("azimov-2026")

        assertTrue(AttendeeApi.getInstance() is ProxyAttendeeAuth)
        assertTrue(OktaSignIn.signedIn(app))
        assertEquals("ada@example.org", SyncPrefs.getPref("external_user_id", ""))
        app.show(Intent(Controller.getAppContext(), DualPanelActivity::class.java).setAction(Intent.ACTION_MAIN)
            .putExtra("navigation", Uri.parse("/schedule")))
        app.tap("Speakers' dinner")
        assertEquals("Speakers' dinner", app.current().title.toString())
    }
}
