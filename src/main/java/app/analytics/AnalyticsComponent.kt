package app.analytics

import analytics.AnalyticsConsent
import analytics.AnalyticsManager
import app.analytics2.EventTracker
import app.analytics2.ScreenViewTracker
import app.modules.BaseComponent

/**
 * The analytics services, registered with the core under this class: the manager that hands calls
 * on to the trackers, the consent settings, and the trackers for events and screen views.
 */
interface AnalyticsComponent : BaseComponent {
    val analyticsManager: AnalyticsManager
    val config: AnalyticsConsent
    val analyticsTrackUseCase: EventTracker
    val screenTracker: ScreenViewTracker
    val detailsScreenTracker: ScreenViewTracker
}
