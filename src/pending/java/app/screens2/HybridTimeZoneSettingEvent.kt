package app.screens2

import app.analytics2.Event

/**
 * Reports the chosen option under the single key option.
 */
class HybridTimeZoneSettingEvent(private val option: String) : Event {
  override fun getName(): String = "hybrid_time_zone_setting.v1"

  override fun getProperties(): Map<String, *> =
    LinkedHashMap<String, Any>().apply { put("option", option) }
}
