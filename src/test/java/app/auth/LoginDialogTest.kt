/*
 * Drives the login flow from a bare activity. A headless host fragment is committed so that
 * startLogin has a fragment to show its dialog from. The test fills the dialog's fields, waits for
 * the button to be enabled and clicks it, then checks the callback and the sync token. The results
 * list keeps every callback value in order, so the last assertion shows that login reported true
 * once and logout later reported null.
 */
package app.auth

import android.widget.Button
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import app.sync.AttendeeApi
import com.selbero.azimov.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import start.AppStart
import start.StartController
import v4.LoginHandler

/**
 * Logging in with e-mail and password through the login flow's dialog (LoginV2DialogFragment and
 * its view model) against the backend stand-in, and logging out through the flow.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = StartController::class)
class LoginDialogTest {

    /**
     * A timeout fails the test here with a message naming the awaited condition, instead of
     * returning false to the caller.
     */
    private fun waitFor(what: String, done: () -> Boolean) = assertTrue("timed out waiting for $what", AppStart.waitFor { done() })

    @Test
    fun logsInThroughTheDialogAndOut() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val host = Fragment()
        activity.supportFragmentManager.beginTransaction().add(host, "host").commitNow()

        val flow = AttendeeApi.getInstance() as LoginHandler
        val results = mutableListOf<Boolean?>()
        flow.startLogin(host) { results.add(it) }
        // The dialog is found by its "login" tag, and its view exists only after the fragment has
        // been created, so the test polls before reading it.
        waitFor("the dialog") { activity.supportFragmentManager.findFragmentByTag("login")?.view != null }
        val dialog = activity.supportFragmentManager.findFragmentByTag("login")!!.requireView()

        dialog.findViewById<EditText>(R.id.username).setText("ada@example.org")
        dialog.findViewById<EditText>(R.id.password).setText("azimov-2026")
        val login = dialog.findViewById<Button>(R.id.login_button)
        waitFor("both fields validated") { login.isEnabled }
        login.performClick()

        waitFor("the login") { results.isNotEmpty() }
        assertEquals(listOf<Boolean?>(true), results)
        assertTrue(AttendeeApi.getInstance().hasSyncToken())
        waitFor("the dialog to close") { activity.supportFragmentManager.findFragmentByTag("login") == null }

        flow.logout()
        assertFalse(AttendeeApi.getInstance().hasSyncToken())
        assertEquals(listOf<Boolean?>(true, null), results)
    }
}
