package app.filters.screen

import android.content.Intent
import android.net.Uri
import com.selbero.azimov.Controller
import com.selbero.azimov.DualPanelActivity
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import start.AppStart
import start.StartController

/**
 * From the program's start, the Schedule's Filter lists the event's session categories; with
 * Workshop picked and applied, the Schedule shows the workshops and no longer the keynote.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = StartController::class)
class FilterFromScheduleTest {

    @Test
    fun aCategoryPickedInTheFilterLeavesItsSessionsOnTheSchedule() {
        val app = AppStart.launch()
        val schedule = Intent(Controller.getAppContext(), DualPanelActivity::class.java).setAction(Intent.ACTION_MAIN)
            .putExtra("navigation", Uri.parse("/schedule"))
        app.show(schedule).tap("Filter").tap("Workshop")
        app.tap("3 filters selected")
        app.show(schedule)
        AppStart.waitFor { app.screen().any { it.contains("#tv_session_title \"Workshop: Offline-first apps\"") } }
        val screen = app.screen()
        assertTrue(screen.toString(), screen.any { it.contains("#tv_session_title \"Workshop: Offline-first apps\"") })
        assertFalse(screen.toString(), screen.any { it.contains("Opening keynote") })
    }
}
