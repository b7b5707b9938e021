/*
 * Walks signed out from the drawer to a session's Polls tab, uses the empty view's action to open
 * the login dialog, and signs in as Ada. It then waits until a sync token exists and the same
 * empty view has left its earlier state.
 */
package app.polls

import android.widget.Button
import app.res2.StringRes
import app.sync.AttendeeApi
import com.google.android.material.textfield.TextInputLayout
import com.selbero.azimov.Controller
import com.selbero.azimov.R
import com.selbero.azimov.view.emptyview.EmptyView
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import start.AppStart
import start.StartController

/**
 * From the program's start, signed out: a session's Polls tab asks for a log-in; the user logs in
 * from it, and the prompt asks no more.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = StartController::class)
class PollsLoginPromptTest {

    @Test
    fun logsInFromThePollsTab() {
        val app = AppStart.launch()
        app.tap("Drawer open").tap("Schedule").tap("Expo tour").tap("Polls")
        // The view is held before logging in so that the final wait checks this same view after
        // the sign-in.
        val prompt = app.current().findViewById<EmptyView>(R.id.empty_state_view)
        app.tap(Controller.getAppContext().getString(StringRes.EMPTY_ACTION_LABEL))
        // The fields are filled only after this wait finds the dialog's login button shown.
        assertTrue(AppStart.waitFor { ShadowDialog.getLatestDialog()?.findViewById<Button>(R.id.login_button)?.isShown == true })
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<TextInputLayout>(R.id.username_input_layout).editText!!.setText("ada@example.org")
        dialog.findViewById<TextInputLayout>(R.id.password_input_layout).editText!!.setText("azimov-2026")
        dialog.findViewById<Button>(R.id.login_button).performClick()
        // Both conditions must hold, because a sync token alone does not show that the prompt has
        // moved off state 2.
        assertTrue(AppStart.waitFor { AttendeeApi.getInstance().hasSyncToken() && prompt.state != 2 })
    }
}
