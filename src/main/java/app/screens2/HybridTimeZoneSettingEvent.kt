/*
 * Analytics event that reports the chosen hybrid time zone option as its single property.
 */
package app.screens2

import app.analytics2.Event

class HybridTimeZoneSettingEvent(private val option: String) : Event {
  override val name: String get() = "hybrid_time_zone_setting.v1"

  override val properties: Map<String, Any?> get() =
    LinkedHashMap<String, Any>().apply { put("option", option) }
}
