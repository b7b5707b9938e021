package proxybridge

import app.res2.ClassNameHelper
import com.selbero.azimov.model.CachePrefs
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import registration.SignedInRegistration
import start.AppStart
import start.StartController

/**
 * From the start, signed in to the event and the proxy, with the proxy's registration on
 * (CONFIG_proxy_registration_enabled): after registering for a session, its row in the session list
 * shows the attendee's status (the product's row style, ProxyBridgeHelper.getViewStyle).
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = StartController::class)
class RegistrationStatusRowTest {

    @Test
    fun aRegisteredSessionsRowShowsItsStatus() {
        val action = SignedInRegistration.start("ada@example.org")
        CachePrefs.getInstance().putBoolean(ClassNameHelper.cacheKey("CONFIG_proxy_registration_enabled"), true)
        SignedInRegistration.register(action, "1005")

        // back in the app, the session list: the workshop's row carries the attendee's status
        val app = AppStart.launch().tap("/events?title=Sessions")
        val shown = { app.screen().joinToString("\n") }
        assertTrue(shown(), AppStart.waitFor { shown().contains("#registrationStatusText \"Registered\"") })
    }
}
