package jalletro

import android.content.Intent
import android.net.Uri
import androidx.fragment.app.FragmentActivity
import app.engagement.UserDatabaseManager
import app.sync.AttendeeApi
import com.selbero.azimov.Controller
import com.selbero.azimov.DualPanelActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import registration.SignedInRegistration
import start.AppStart
import start.StartController

/**
 * From the program's start, signed in to the event and the proxy: once the proxy's registrations
 * (Ada's invitation) are synced, the Schedule shows the session she is invited to, an invite
 * session, which the event's own session list leaves out (JalleTroDataSource, the schedule
 * component's source).
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = StartController::class)
class InvitedSessionFromStartTest {

    @Test
    fun theScheduleShowsTheInvitedSession() {
        val app = AppStart.launch()
        assertTrue(AppStart.signIn("ada@example.org", "azimov-2026"))
        SignedInRegistration.signIn("ada@example.org") // the proxy's sign-in, whose registrations hold the invitation
        // signed in, the app syncs the attendee's data (as after its log-in), the proxy's registrations among them
        AttendeeApi.getInstance().ensureLoggedIn(app.current() as FragmentActivity, null, false)
        assertTrue(AppStart.waitFor { invitationKept() })
        app.show(Intent(Controller.getAppContext(), DualPanelActivity::class.java).setAction(Intent.ACTION_MAIN)
            .putExtra("navigation", Uri.parse("/schedule")))
        // the evening's session is the day's last row: tapping scrolls the list down to it
        app.tap("Speakers' dinner")
        assertEquals("Speakers' dinner", app.current().title.toString())
    }

    private fun invitationKept() = runCatching { // the registration table comes with the first sync
        UserDatabaseManager.getInstance().database.rawQuery("SELECT status FROM registration WHERE id = '1006'", null)
            .use { it.moveToFirst() && it.getString(0) == "Invited" }
    }.getOrDefault(false)
}
