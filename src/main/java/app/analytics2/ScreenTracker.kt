/*
 * Converts ScreenView objects into ScreenViewEvents for the analytics manager. It applies the
 * caller's anonymize function when the config is anonymous and attaches the screenName given at
 * construction.
 */
package app.analytics2

import app.analytics.AnalyticsComponent
import app.tracking.ScreenViewEvent

open class ScreenTracker(
    private val analyticsComponent: AnalyticsComponent,
    private val screenName: String? = null
) : ScreenViewTracker {

    override fun <T : ScreenView> trackView(screenView: T, anonymize: (T) -> T) {
        val view = with(analyticsComponent.config) {
            when (isAnonymous) {
                true -> anonymize(screenView)
                false -> screenView
            }
        }
        sendScreenView(view)
    }

    fun sendScreenView(screenView: ScreenView?) {
        // A null screen view sends nothing.
        screenView?.let {
            analyticsComponent.analyticsManager.trackScreen(
                ScreenViewEvent(it.name, it.title, it.path, it.properties, screenName)
            )
        }
    }
}
