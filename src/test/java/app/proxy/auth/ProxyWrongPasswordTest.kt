package app.proxy.auth

import app.okta.OktaSignIn
import app.sync.AttendeeApi
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import start.AppStart
import start.StartController

/**
 * A wrong password in the login dialog, with the auth source "proxy": the proxy refuses it, and
 * the sign-in ends with the proxy's message, not signed in.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = StartController::class)
class ProxyWrongPasswordTest {

    @Test
    fun aWrongPasswordIsRefused() {
        OktaSignIn.proxyLogin("wrong")

        assertTrue(AppStart.waitFor { ShadowToast.getTextOfLatestToast() == "wrong credentials" })
        assertFalse(AttendeeApi.getInstance().hasSyncToken())
    }
}
