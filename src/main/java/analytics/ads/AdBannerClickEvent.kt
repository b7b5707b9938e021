package analytics.ads

import app.analytics2.Event

/**
 * Analytics event for a click on an ad banner.
 */
class AdBannerClickEvent(screen: String, url: String, altText: String) : Event {
    /**
     * The ".v2" suffix is part of the event name, so events with and without it are reported under
     * different names.
     */
    private val eventName = "ad_banner_click.v2"
    private val params = mapOf(
            "screen" to screen,
            "url" to url,
            "alttext" to altText
    )

    override val name: String get() = eventName

    override val properties: Map<String, String> get() = params
}
