package analytics

import analytics.ads.AdBannerClickEvent
import android.os.Looper
import app.account.User
import app.analytics.AnalyticsComponent
import app.analytics2.ToggleController
import app.tracking.ScreenViewEvent
import app.tracking.TrackEvent
import app.tracking.TrackedEvent
import com.pritelor.core.model.CoreModel
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import start.AppStart
import start.StartController
import java.time.Duration
import java.util.concurrent.CopyOnWriteArrayList

/** Tracked events reach the analytics listeners through the program's analytics component only while consent is on. */
@RunWith(RobolectricTestRunner::class)
@Config(application = StartController::class)
class AnalyticsConsentTest {

    private val tracked = CopyOnWriteArrayList<String>()

    private val listener = object : AnalyticsListener {
        override fun onUser(user: User) {}
        override fun onEvent(analyticsEvent: TrackEvent) {}
        override fun onScreen(coreModel: ScreenViewEvent) {}
        override fun onPurchase(purchaseEvent: TrackedEvent) { tracked += purchaseEvent.name + " " + purchaseEvent.properties["alttext"] }
        override fun onStart() {}
        override fun reset() {}
        override fun onStop() {}
    }

    private fun idle() = repeat(40) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); Thread.sleep(25) }

    @Test
    fun trackedEventsGoOutOnlyWithConsent() {
        AppStart.launch()
        val analytics = CoreModel.getInstance().getComponent(AnalyticsComponent::class.java)
        analytics.analyticsManager.addListener(listener)
        val consent = ToggleController(analytics)

        consent.enable()
        idle()
        analytics.analyticsTrackUseCase.trackEvent(AdBannerClickEvent("schedule", "https://example.org", "Northwind")) { it }
        idle()
        consent.disable()
        idle()
        analytics.analyticsTrackUseCase.trackEvent(AdBannerClickEvent("schedule", "https://example.org", "Later")) { it }
        idle()

        assertEquals(listOf("ad_banner_click.v2 Northwind"), tracked)
        assertEquals(false, analytics.config.isEnabled)
    }
}
