/*
 * Analytics event for a privacy setting change; LinkedHashMap keeps enabled before user_tracking
 * in the properties.
 */
package app.screens2

import app.analytics2.Event

class PrivacySettingUpdateEvent(private val enabled: Boolean, private val userTracking: Boolean) :
  Event {
  override val name: String get() = "privacy_setting_update.v1"

  override val properties: Map<String, Any?> get() {
    return LinkedHashMap<String, Any>().apply {
      put("enabled", enabled)
      put("user_tracking", userTracking)
    }
  }
}
