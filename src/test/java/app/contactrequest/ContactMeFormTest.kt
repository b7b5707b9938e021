package app.contactrequest

import android.widget.EditText
import app.contactme.ContactMeStrings
import app.events.Nav
import app.proxy.auth.ProxyAuthServiceImpl
import app.sync.SyncPrefs
import app.util.ReplaceInfoUtil
import com.pritelor.core.model.CoreModel
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import start.AppStart
import start.StartController

/**
 * From the program's start, the contact-request form, opened as an exhibitor's contact-me button
 * opens it, sends the typed request through the proxy to the backend stand-in, which takes it.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = StartController::class)
class ContactMeFormTest {

    @Test
    fun theFormSendsTheRequest() {
        val app = AppStart.launch()
        // The proxy's sign-in: the SSO id and token its calls carry (ProxyAttendeeAuth keeps them).
        val login = runBlocking { ProxyAuthServiceImpl().login("ada@example.org", "azimov-2026") }
        SyncPrefs.putPref("external_user_id", login.userId)
        SyncPrefs.putPref("external_token", login.userToken)

        val form = Nav(CoreModel.getInstance().getFeature(ContactRequestRoute::class.java).path)
        form.originalSerial = "exh-301" // as ContactRequestItem.openContactForm: the item and its display type
        form.setCategoryValue("exhibitor")
        ReplaceInfoUtil.post(form)
        assertTrue(AppStart.waitFor { shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null })
        app.show(shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity) // the form, on its own screen
        val screen = app.current()
        screen.findViewById<EditText>(contactmodule.R.id.text_box).setText("Please call me")
        app.tap(ContactMeStrings().getSubmitButtonText())

        assertTrue(AppStart.waitFor { ShadowToast.getTextOfLatestToast() == ContactMeStrings().getSuccessIndicator() })
        assertTrue(screen.isFinishing)
    }
}
