/*
 * Builds the analytics event sent when an ad banner is shown, carrying a fixed versioned name and
 * the screen, url and alttext properties.
 */
package analytics.ads

import app.analytics2.Event

/**
 * Analytics event for an ad banner being shown.
 */
class AdBannerImpressionEvent(screen: String, url: String, altText: String) : Event {
    private val eventName = "ad_banner_impression.v2"
    private val params = mapOf(
            "screen" to screen,
            "url" to url,
            "alttext" to altText)

    override val name: String get() = eventName

    override val properties: Map<String, String> get() = params
}
