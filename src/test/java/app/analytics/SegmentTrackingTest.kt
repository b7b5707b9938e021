package app.analytics

import android.content.Intent
import android.net.Uri
import app.analytics2.ToggleController
import com.pritelor.core.model.CoreModel
import com.pritelor.core.model.DebugSettings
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
 * From the program's start, once the user consents to analytics: a session's screen opened and
 * favourited reach the event's Segment source (the stand-in's, through the Segment library that
 * the app's tracker drives), as a screen call and a favourite's track call; not anonymous, a
 * signed-in attendee's identify call carries the profile's e-mail address.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = StartController::class)
class SegmentTrackingTest {

    @Test
    fun trackedEventsReachSegmentAfterConsent() {
        val app = AppStart.launch()
        DebugSettings.analyticsInstantSync = true // each call is sent at once, not batched
        ToggleController(CoreModel.getInstance().getComponent(AnalyticsComponent::class.java)).enable()
        app.show(Intent(Controller.getAppContext(), DualPanelActivity::class.java).putExtra("navigation", Uri.parse("/event/1003")))
        app.tap("Add this session to your interests")

        val calls = { StartController.backend.kept("segment").map { it as Map<*, *> }.map { "${it["type"]} ${it["name"] ?: it["event"]}" } }
        assertTrue(calls().toString(), AppStart.waitFor { calls().containsAll(listOf("screen details", "track favorite_add.v1")) })

        // Not anonymous, the attendee who signs in is identified with the profile's e-mail address.
        ToggleController(CoreModel.getInstance().getComponent(AnalyticsComponent::class.java)).setChecked(false)
        assertTrue(AppStart.signIn("ada@example.org", "azimov-2026"))
        val emails = { StartController.backend.kept("segment").map { it as Map<*, *> }.filter { it["type"] == "identify" }.map { (it["traits"] as Map<*, *>)["email"] } }
        assertTrue(emails().toString(), AppStart.waitFor { emails().contains("ada@example.org") })
    }
}
