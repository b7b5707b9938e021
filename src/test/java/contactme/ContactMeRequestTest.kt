package contactme

import app.contactme.ContactMeResult
import app.contactme.provider.ContactMeProvider
import app.proxy.auth.ProxyAuthServiceImpl
import app.sync.SyncPrefs
import com.pritelor.core.model.ProductCore
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import start.AppStart
import start.StartController

/**
 * A contact-me request to the backend stand-in (StartController points the settings at it):
 * through the contact-me component that the program registers (SessionLoaderModule over
 * ProxyContactMeService), signed in through the proxy; the stand-in takes it only with the
 * attendee's SSO id and token.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = StartController::class)
class ContactMeRequestTest {

    @Test
    fun aContactMeRequestIsSentToTheProxy() {
        val login = runBlocking { ProxyAuthServiceImpl().login("ada@example.org", "azimov-2026") }
        SyncPrefs.putPref("external_user_id", login.userId)
        SyncPrefs.putPref("external_token", login.userToken)
        val contactMe = ProductCore.getInstance().getComponent(ContactMeProvider::class.java).api

        val sent = contactMe.contactMe("exh-301", "exhibitor", "Please call me", "AZ26").test()
        AppStart.waitFor { sent.valueCount() > 0 } // the service submits on the main dispatcher

        assertEquals(listOf(ContactMeResult(true)), sent.values())
    }
}
