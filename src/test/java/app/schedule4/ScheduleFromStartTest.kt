package app.schedule4

import android.content.Intent
import android.net.Uri
import com.selbero.azimov.Controller
import com.selbero.azimov.DualPanelActivity
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import start.AppStart
import start.StartController

/**
 * From the program's start, the Schedule screen (the route its menu item opens) shows the stand-in
 * event's days and, under the first one (15 September), its first session with its venue.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = StartController::class)
class ScheduleFromStartTest {

    @Test
    fun theScheduleShowsTheEventsSessionsByDay() {
        val app = AppStart.launch()
        app.show(Intent(Controller.getAppContext(), DualPanelActivity::class.java).setAction(Intent.ACTION_MAIN)
            .putExtra("navigation", Uri.parse("/schedule")))
        AppStart.waitFor { app.screen().let { s -> s.any { it.contains("#tv_section_title \"Tue, Sep 15\"") } && s.any { it.contains("#tv_session_title \"Opening keynote: Simple systems\"") } } }
        val screen = app.screen()
        assertTrue(screen.toString(), screen.any { it.contains("#tv_section_title \"Tue, Sep 15\"") })
        assertTrue(screen.toString(), screen.any { it.contains("#tv_session_title \"Opening keynote: Simple systems\"") })
        // The session's row shows its venue (venue 501 of the stand-in's schedule).
        assertTrue(screen.toString(), screen.any { it.contains("#tv_session_venue \"Main Hall\"") })
    }
}
