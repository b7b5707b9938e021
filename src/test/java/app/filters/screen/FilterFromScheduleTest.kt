package app.filters.screen

import android.content.Intent
import android.net.Uri
import app.filter3.FilterTreeItem
import app.filters2.FilterStrings
import app.schedule3.DefaultScheduleConfig
import app.ui.style.FilterStyle
import com.selbero.azimov.Controller
import com.selbero.azimov.DualPanelActivity
import com.pritelor.library.feature.filters.view.widget.FilterCheckListView
import org.junit.Assert.assertEquals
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
 * Workshop picked and applied, the Schedule shows the workshops and no longer the keynote. A
 * tracks list bound again shows and selects only its new tracks.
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

        // A tracks list bound again shows and selects only the new tree's tracks.
        val tracks = FilterCheckListView(app.current())
        tracks.bind("Tracks", FilterStrings(), FilterStyle(app.current()), listOf(FilterTreeItem("11", "Workshop", "Tracks", emptyList())), null, DefaultScheduleConfig())
        tracks.bind("Tracks", FilterStrings(), FilterStyle(app.current()), listOf(FilterTreeItem("12", "Talk", "Tracks", emptyList())), null, DefaultScheduleConfig())
        val selections = tracks.selectionOutput.test()
        tracks.setSelection(listOf("11", "12"))
        assertEquals(1, tracks.childCount)
        selections.assertValue(listOf("12"))
    }
}
