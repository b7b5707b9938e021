/*
 * Each read of transformer builds a new UtcDateTransformer from the configured default timezone,
 * or from UTC when none is configured.
 */
package app.datetime

import app.config.AppConfig
import app.sync.SyncPrefs

class DefaultTransformerProvider : DateTransformerProvider {

  override val transformer: DateTransformer
    get() {
      val defaultTimezone = AppConfig.getDefaultTimezone() ?: "UTC"
      // This is true only when the config enables hybrid time zones and the pref_hybrid_at_home
      // preference is false or unset.
      val isHybridTimeZoneEnabled = !SyncPrefs.getPref(
          "pref_hybrid_at_home",
          false
      ) && AppConfig.isHybridTimeZoneEnabled()

      // No hybridTimezone is passed, so when the flag is false the zone falls to the system
      // default.
      return UtcDateTransformer(
        defaultTimezone,
        isHybridTimezoneEnabled = isHybridTimeZoneEnabled
      )
    }
}
