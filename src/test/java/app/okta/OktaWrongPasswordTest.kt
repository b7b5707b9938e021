package app.okta

import app.sync.AttendeeApi
import auth.oauth.OAuthConfigImpl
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
 * A wrong password on the Okta provider's page: the provider sends the browser back without a code,
 * and the sign-in ends with the config's log-in error message, not signed in.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = StartController::class)
class OktaWrongPasswordTest {

    @Test
    fun aWrongPasswordIsRefused() {
        OktaSignIn.login("wrong")

        assertTrue(AppStart.waitFor { ShadowToast.getTextOfLatestToast() == OAuthConfigImpl().loginErrorMessage })
        assertFalse(AttendeeApi.getInstance().hasSyncToken())
    }
}
