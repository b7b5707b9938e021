package createaccount

import android.os.Bundle
import android.os.Parcel
import android.widget.CheckBox
import android.widget.EditText
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import com.google.android.material.textfield.TextInputLayout
import com.selbero.azimov.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import signup.fields.FormField
import signup.fields.PasswordField
import start.AppStart
import start.StartController

/**
 * From the start, the create-account link shows the fields that the stand-in's settings name
 * (CONFIG_create_account_fields) and the submit button; a malformed e-mail shows its error and keeps
 * the form from going out, and once corrected the form goes out (the loading dialog shows). The
 * screen's saved state, parcelled as Android keeps it, brings the password field back with both
 * passwords.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = StartController::class)
class CreateAccountFromStartTest {

    @Test
    fun aMalformedEmailShowsItsErrorAndKeepsTheFormBack() {
        val app = AppStart.launch().tap("/create_account")
        val shown = { app.screen().joinToString("\n") }
        assertTrue(shown(), AppStart.waitFor { "CheckBox #check_box \"I accept the event's terms\"" in shown() })
        assertTrue(shown(), "Button #submit_button \"Create account\"" in shown())
        val screen = app.current()
        assertEquals("Full name", screen.window.decorView.findViewWithTag<TextInputLayout>("name").hint)
        assertEquals("E-mail", screen.window.decorView.findViewWithTag<TextInputLayout>("email").hint)
        assertEquals("Password", screen.findViewById<TextInputLayout>(R.id.password_input_layout).hint)

        screen.findViewById<EditText>(R.id.text_input).setText("Ada Lovelace")
        screen.findViewById<EditText>(R.id.email_input).setText("ada-at-example.org")
        screen.findViewById<EditText>(R.id.password_input).setText("azimov-2026")
        screen.findViewById<EditText>(R.id.confirm_password_input).setText("azimov-2026")
        screen.findViewById<CheckBox>(R.id.check_box).isChecked = true
        val sent = { (screen as FragmentActivity).supportFragmentManager.fragments.any { it is DialogFragment } }
        app.tap("Create account")
        assertTrue(shown(), "\"Enter a valid e-mail address\"" in shown())
        assertTrue(!sent())

        val form = (screen as FragmentActivity).supportFragmentManager.fragments.first { it is CreateAccountFragment }
        val parcel = Parcel.obtain().apply { writeBundle(Bundle().also { form.onSaveInstanceState(it) }); setDataPosition(0) }
        val fields = parcel.readBundle(javaClass.classLoader)!!
            .getParcelableArrayList<FormField<*>>("com.pritelor.screen.createaccount.CreateAccountPresenter")!!
        assertEquals("azimov-2026", (fields.single { it is PasswordField } as PasswordField).value.confirmPassword)

        screen.findViewById<EditText>(R.id.email_input).setText("ada@example.org")
        app.tap("Create account")
        assertTrue(shown(), "\"Enter a valid e-mail address\"" !in shown() && sent())
    }
}
