/*
 * A ScreenTracker that tags every screen view with the screen name "details".
 */
package app.analytics2

import app.analytics.AnalyticsComponent

internal class DetailsScreenTracker(
    private val analyticsComponent: AnalyticsComponent
) : ScreenTracker(analyticsComponent, "details")
