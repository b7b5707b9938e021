/*
 * Launches the program and adds a listener to the analytics component's manager that records
 * purchase callbacks and notes onStop. ToggleController switches consent on, off and on again,
 * with a tracked ad banner click event after each switch. The final assertion expects only the
 * first and third events, in order, which shows that an event tracked while consent is off is
 * dropped rather than held back.
 */
package analytics

import analytics.ads.AdBannerClickEvent
import app.account.User
import app.analytics.AnalyticsComponent
import app.analytics2.ToggleController
import app.tracking.ScreenViewEvent
import app.tracking.TrackEvent
import app.tracking.TrackedEvent
import com.pritelor.core.model.CoreModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import start.AppStart
import start.StartController
import java.util.concurrent.CopyOnWriteArrayList

/** Tracked events reach the analytics listeners through the program's analytics component only while consent is on. */
@RunWith(RobolectricTestRunner::class)
@Config(application = StartController::class)
class AnalyticsConsentTest {

    /**
     * A concurrent list lets listener callbacks append to it while the test thread reads it during
     * waitFor polling.
     */
    private val tracked = CopyOnWriteArrayList<String>()
    private var stopped = false

    private val listener = object : AnalyticsListener {
        override fun onUser(user: User) {}
        override fun onEvent(analyticsEvent: TrackEvent) {}
        override fun onScreen(coreModel: ScreenViewEvent) {}
        // As the assertions show, tracked events arrive through onPurchase. Each is recorded as
        // its name plus its alttext property, which here holds the event's third constructor
        // argument.
        override fun onPurchase(purchaseEvent: TrackedEvent) { tracked += purchaseEvent.name + " " + purchaseEvent.properties["alttext"] }
        override fun onStart() {}
        override fun reset() {}
        override fun onStop() { stopped = true }
    }

    @Test
    fun trackedEventsGoOutOnlyWithConsent() {
        AppStart.launch()
        val analytics = CoreModel.getInstance().getComponent(AnalyticsComponent::class.java)
        analytics.analyticsManager.addListener(listener)
        val consent = ToggleController(analytics)

        consent.enable()
        analytics.analyticsTrackUseCase.trackEvent(AdBannerClickEvent("schedule", "https://example.org", "Northwind")) { it }
        assertTrue(AppStart.waitFor { tracked.isNotEmpty() })
        consent.disable()
        assertTrue(AppStart.waitFor { stopped }) // the shutdown has reached the listeners
        analytics.analyticsTrackUseCase.trackEvent(AdBannerClickEvent("schedule", "https://example.org", "Later")) { it }
        // This confirms consent was still off when the second event was tracked.
        assertEquals(false, analytics.config.isEnabled)
        // With consent back, the next event goes out: "Later", sent before it, would have been delivered first.
        consent.enable()
        analytics.analyticsTrackUseCase.trackEvent(AdBannerClickEvent("schedule", "https://example.org", "Again")) { it }
        // The result of this wait isn't asserted. The final equality does the checking, and a
        // delivered "Later" would show up there as an extra element before "Again".
        AppStart.waitFor { tracked.size > 1 }

        assertEquals(listOf("ad_banner_click.v2 Northwind", "ad_banner_click.v2 Again"), tracked)
    }
}
