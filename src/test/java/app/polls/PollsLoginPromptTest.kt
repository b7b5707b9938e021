package app.polls

import android.widget.Button
import app.res2.StringRes
import com.selbero.azimov.Controller
import com.selbero.azimov.R
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import start.AppStart
import start.StartController

/**
 * From the program's start, signed out: a session's Polls tab asks for a log-in, whose button opens
 * the login dialog.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = StartController::class)
class PollsLoginPromptTest {

    @Test
    fun logsInFromThePollsTab() {
        val app = AppStart.launch()
        app.tap("Drawer open").tap("Schedule").tap("Expo tour").tap("Polls")
        app.tap(Controller.getAppContext().getString(StringRes.EMPTY_ACTION_LABEL))
        assertTrue(AppStart.waitFor { ShadowDialog.getLatestDialog()?.findViewById<Button>(R.id.login_button)?.isShown == true })
    }
}
