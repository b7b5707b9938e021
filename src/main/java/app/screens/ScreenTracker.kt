/*
 * Sends a screen view to one of two trackers held by the app's AnalyticsComponent, which is looked
 * up from the ProductCore singleton on every call.
 */
package app.screens

import app.analytics.AnalyticsComponent
import app.analytics2.ScreenView
import app.extensions.getAppComponent
import com.pritelor.core.model.ProductCore

/**
 * Can track a screen using the primary or
 * secondary analytics service.
 */
object ScreenTracker {
    /**
     * Uses the component's screenTracker and passes a lambda that returns its argument unchanged.
     */
    @JvmStatic
    fun trackPrimary(screenView: ScreenView) {
        ProductCore.getInstance()
            .getAppComponent<AnalyticsComponent>()
            .screenTracker
            .trackView(screenView) { it }
    }

    /**
     * Same lookup as trackPrimary, but hands the view to detailsScreenTracker.
     */
    @JvmStatic
    fun trackSecondary(screenView: ScreenView) {
        ProductCore.getInstance()
            .getAppComponent<AnalyticsComponent>()
            .detailsScreenTracker
            .trackView(screenView) { it }
    }
}
