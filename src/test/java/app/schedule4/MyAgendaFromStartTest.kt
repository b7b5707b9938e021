package app.schedule4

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
 * From the program's start, signed in: the user follows the opening keynote (8:00-9:00) and the
 * 11:30 talk on their screens, then opens the Schedule from the menu and its My Agenda tab. The
 * agenda lists the two sessions, and between them a gap (the stand-in's settings show gaps) that
 * counts the two workshops running meanwhile, which it doesn't list.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = StartController::class, qualifiers = "h1000dp") // tall enough to show the whole agenda
class MyAgendaFromStartTest {

    @Test
    fun myAgendaListsTheFollowedSessionsWithTheGapBetween() {
        val app = AppStart.launch()
        assertTrue(AppStart.signIn("ada@example.org", "azimov-2026"))
        for (session in listOf(1001, 1003)) {
            app.show(Intent(Controller.getAppContext(), DualPanelActivity::class.java).putExtra("navigation", Uri.parse("/event/$session")))
            app.tap("Add this session to your interests")
        }

        app.tap("Drawer open").tap("Schedule").tap("My Agenda")

        // the pager's second page, the agenda's list, once it has loaded
        fun shown(screen: List<String>) = screen.drop(screen.indexOfLast { it.contains("#schedule_list") })
            .filter { it.contains("#tv_session_title") || it.contains("#tv_gap_subtitle") }.map { it.substringAfter('"').substringBefore('"') }
        AppStart.waitFor { shown(app.screen()).contains("Finding your way indoors") }
        val screen = app.screen()
        val shown = shown(screen)
        assertTrue(screen.toString(), shown.containsAll(listOf("Opening keynote: Simple systems", "2 sessions", "Finding your way indoors")))
        assertTrue(screen.toString(), shown.indexOf("2 sessions") == shown.indexOf("Opening keynote: Simple systems") + 1)
        assertFalse(screen.toString(), shown.contains("Workshop: Offline-first apps"))
    }
}
