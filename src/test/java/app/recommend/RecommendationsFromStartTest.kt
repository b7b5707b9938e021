package app.recommend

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
 * From the program's start, signed in: the menu's recommendations row (sessions, from the event's
 * own source) lists the sessions that the stand-in matches to the attendee by its tags, each with
 * its phrase.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = StartController::class)
class RecommendationsFromStartTest {

    @Test
    fun theRecommendationsScreenListsTheAttendeesMatches() {
        val app = AppStart.launch()
        assertTrue(AppStart.signIn("ada@example.org", "azimov-2026"))
        app.show(Intent(Controller.getAppContext(), DualPanelActivity::class.java).putExtra("navigation", Uri.parse("/recommendations?obj_types=e&title=Recommended")))
        val shown = { app.screen().joinToString("\n") }
        assertTrue(shown(), AppStart.waitFor { shown().contains("\"Shares maps\"") && shown().contains("\"Shares mobile\"") })
    }
}
