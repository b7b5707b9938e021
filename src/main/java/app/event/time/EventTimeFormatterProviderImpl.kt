/*
 * Builds an EventTimeFormatter from the app context, the configured default timezone (UTC when
 * unset) and the hybrid-at-home setting.
 */
package app.event.time

import app.config.AppConfig
import app.sync.SyncPrefs
import com.selbero.azimov.Controller

open class EventTimeFormatterProviderImpl : EventTimeFormatterProvider {

    override fun create(): EventTimeFormat {
        val context = Controller.getAppContext()
        val eventTimezone = AppConfig.getDefaultTimezone() ?: "UTC"

        // The hybrid flag is read again on each create() call, and the system zone stays at the
        // device default.
        return EventTimeFormatter(
            context,
            eventTimezone,
            AppConfig.isHybridTimeZoneEnabled() && SyncPrefs.getPref(
                "pref_hybrid_at_home",
                false
            )
        )
    }
}
