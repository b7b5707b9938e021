/*
 * Sends events to the analytics manager, running the caller's anonymize function first whenever
 * the config is anonymous.
 */
package app.analytics2

import app.analytics.AnalyticsComponent
import app.tracking.TrackedEvent

internal class DefaultEventTracker(private val analyticsComponent: AnalyticsComponent) : EventTracker {

    override fun <T : Event> trackEvent(event: T, anonymize: (T) -> T) {
        val eventToSend = with(analyticsComponent.config) {
            when (isAnonymous) {
                true -> anonymize(event)
                false -> event
            }
        }
        sendEvent(eventToSend)
    }

    private fun sendEvent(event: Event?) {
        event?.let {
            // Events go out through trackPurchase as a TrackedEvent that carries only the name and
            // the properties.
            analyticsComponent.analyticsManager.trackPurchase(TrackedEvent(name = it.name, properties = it.properties))
        }
    }
}
