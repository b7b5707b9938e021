package app.auth

import android.content.Intent
import android.os.Looper
import app.auth.internal.LoginV2DialogFragment
import android.widget.Button
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.selbero.azimov.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import start.AppStart
import start.StartController
import v4.LoginHandler
import java.net.HttpURLConnection
import java.net.URL

/**
 * The login dialog's reset button opens the event's password reset page (the event's auth url);
 * the password set there signs the attendee in through the dialog.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = StartController::class)
class PasswordResetTest {

    private fun waitFor(what: String, done: () -> Boolean) {
        for (i in 0 until 300) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(50)
        }
        throw AssertionError("timed out waiting for $what")
    }

    @Test
    fun theResetPageSetsThePasswordThatSignsIn() {
        AppStart.launch() // selects the event, whose auth url is the stand-in's reset page
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val host = Fragment()
        activity.supportFragmentManager.beginTransaction().add(host, "host").commitNow()
        val results = mutableListOf<Boolean?>()
        (app.sync.AttendeeApi.getInstance() as LoginHandler).startLogin(host) { results.add(it) }
        waitFor("the dialog") { activity.supportFragmentManager.findFragmentByTag("login")?.view != null }
        val dialog = activity.supportFragmentManager.findFragmentByTag("login")!!.requireView()

        val flow = (activity.supportFragmentManager.findFragmentByTag("login") as LoginV2DialogFragment).viewModel
        waitFor("the event's reset link") { flow.state.value?.config?.forgotPasswordUri != null }
        // The link shows once the theme applies after the config (a theme applied first hides it).
        dialog.requireViewById<Button>(R.id.forgot_password_button).performClick()
        val opened = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action) // forgotPasswordOpenExternal: the browser
        val page = opened.dataString!!
        assertTrue(page, page.endsWith("/account/password_reset"))
        val form = URL(page).openConnection() as HttpURLConnection // the page's form, as the browser posts it
        form.doOutput = true
        form.setRequestProperty("Content-Type", "application/x-www-form-urlencoded")
        form.outputStream.use { it.write("email=ada%40example.org&password=new-secret".toByteArray()) }
        assertEquals(200, form.responseCode)

        dialog.requireViewById<EditText>(R.id.username).setText("ada@example.org")
        dialog.requireViewById<EditText>(R.id.password).setText("new-secret")
        val login = dialog.requireViewById<Button>(R.id.login_button)
        waitFor("both fields validated") { login.isEnabled }
        login.performClick()
        waitFor("the login") { results.isNotEmpty() }
        assertEquals(listOf<Boolean?>(true), results)
    }
}
