package controller

import app.analytics2.Event
import com.selbero.azimov.model.Syncable

/**
 * Analytics event for a banner ad that was shown.
 */
class BannerViewEvent(banner: Syncable) : Event {
    override val name: String get() = "ad_banner_impression"

    override val properties: Map<String, Any?> = mapOf("id" to banner.serial, "name" to banner.name())
}
