package controller

import app.analytics2.Event
import com.selbero.azimov.model.Syncable

/**
 * Analytics event for a tap on a rotating or gallery banner ad.
 */
class BannerClickEvent(banner: Syncable) : Event {
    override val name: String get() = "ad_banner_click"

    override val properties: Map<String, Any?> = mapOf("id" to banner.serial, "name" to banner.name(), "url" to banner.key)
}
