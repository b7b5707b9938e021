package app.auth

import android.content.Intent
import android.view.View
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

    @Test
    fun theResetPageSetsThePasswordThatSignsIn() {
        AppStart.launch() // selects the event, whose auth url is the stand-in's reset page
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val host = Fragment()
        activity.supportFragmentManager.beginTransaction().add(host, "host").commitNow()
        val results = mutableListOf<Boolean?>()
        (app.sync.AttendeeApi.getInstance() as LoginHandler).startLogin(host) { results.add(it) }
        assertTrue(AppStart.waitFor { activity.supportFragmentManager.findFragmentByTag("login")?.view != null })
        val dialog = activity.supportFragmentManager.findFragmentByTag("login")!!.requireView()
        val reset = dialog.requireViewById<Button>(R.id.forgot_password_button)
        assertTrue(AppStart.waitFor { reset.visibility == View.VISIBLE }) // shown once the event's config comes
        reset.performClick()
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
        assertTrue(AppStart.waitFor { login.isEnabled }) // both fields validated
        login.performClick()
        assertTrue(AppStart.waitFor { results.isNotEmpty() })
        assertEquals(listOf<Boolean?>(true), results)
    }
}
