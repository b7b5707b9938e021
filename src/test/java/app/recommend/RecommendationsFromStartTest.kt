package app.recommend

import android.content.Intent
import android.net.Uri
import app.events.MatchesQualifier
import app.res2.ClassNameHelper
import com.selbero.azimov.Controller
import com.selbero.azimov.DualPanelActivity
import com.pritelor.library.feature.recommendations.screen.view.MatchGroupFactory
import com.selbero.azimov.model.CachePrefs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import start.AppStart
import start.StartController

/**
 * From the program's start, signed in: the menu's recommendations row (sessions, from the event's
 * own source) lists the sessions that the stand-in matches to the attendee by its tags, each with
 * its phrase; with the matches' ad pages on, held in landscape, the screen's ad page is the
 * landscape one; a row reused after the layout went narrow and back to wide is wide again.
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

        // With the matches' ad pages on, a device held in landscape takes the landscape page.
        CachePrefs.getInstance().putBoolean(ClassNameHelper.cacheKey("CONFIG_advertising_page_matches_enabled"), true)
        RuntimeEnvironment.setQualifiers("+land")
        assertEquals("matches-landscape", MatchesQualifier.getQualifier())

        // A wide row reused through narrow and back to wide has the wide weight sum again.
        val rows = MatchGroupFactory(null, true)
        val row = rows.obtainGroupView(app.current(), null)
        rows.setWideLayout(false)
        rows.obtainGroupView(app.current(), row)
        rows.setWideLayout(true)
        assertEquals(4f, rows.obtainGroupView(app.current(), row).weightSum)
    }
}
