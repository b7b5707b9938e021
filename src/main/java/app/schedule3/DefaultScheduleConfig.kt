/*
 * Reads schedule settings by name, each with a built-in default, through ClassNameHelper and
 * requireString. It also derives the schedule's time zone from two switches: the hybrid time-zone
 * setting and the user's at-home preference in SyncPrefs.
 */
package app.schedule3

import app.res2.requireString
import java.time.ZoneId
import app.res2.ClassNameHelper
import schedule.R
import app.sync.SyncPrefs

open class DefaultScheduleConfig : ScheduleConfig {
    override fun isTemporalFilterEnabled(): Boolean {
        return ClassNameHelper.getBoolean("CONFIG_enable_temporal_filter", true)
    }

    override fun getSchedulePages(): String {
        return requireString("CONFIG_schedule_v2_pages", R.string.CONFIG_schedule_v2_pages)
    }

    override fun getActionBarLayout(): String {
        return requireString("CONFIG_schedule_v2_action_bar_layout", R.string.CONFIG_schedule_v2_action_bar_layout)
    }

    override fun isAgendaGapsVisible(): Boolean {
        return ClassNameHelper.getBoolean("CONFIG_schedule_v2_agenda_gaps_visible", false)
    }

    override fun isAgendaForceLogin(): Boolean {
        return ClassNameHelper.getBoolean("CONFIG_schedule_v2_agenda_force_login", false)
    }

    override fun isFiltersHidden(): Boolean {
        return ClassNameHelper.getBoolean("CONFIG_schedule_v2_hide_filters", false)
    }

    // region Time zones
    override fun getTimeZone(): ZoneId {
        val hybridEnabled = ClassNameHelper.getBoolean("CONFIG_enable_hybrid_time_zone_setting", false)
        // With hybrid enabled and the user not at home, the configured zone is used ("UTC" unless
        // set). In every other case the device zone is used. ZoneId.of throws DateTimeException
        // for an unknown zone name.
        return if (hybridEnabled && !SyncPrefs.getPref("pref_hybrid_at_home", false)) ZoneId.of(getDefaultTimeZone()) else ZoneId.systemDefault()
    }

    override fun getDefaultTimeZone(): String {
        return requireString("CONFIG_default_timezone", "UTC")
    }

    override fun isHybridTimeZoneDifferent(): Boolean {
        val hybridEnabled = ClassNameHelper.getBoolean("CONFIG_enable_hybrid_time_zone_setting", false)
        // This holds only under the same conditions that make getTimeZone use the configured zone,
        // and only when that zone differs from the device zone. A device already in UTC with the
        // default setting gives false.
        return hybridEnabled && !SyncPrefs.getPref("pref_hybrid_at_home", false) && ZoneId.systemDefault() != ZoneId.of(getDefaultTimeZone())
    }
    // endregion

    override fun getFilterSelectAllMinCount(): Int {
        // This returns the threshold setting for the select-all option, defaulting to 4
        // subcategories.
        return ClassNameHelper.getInt("CONFIG_filter_select_all_min_subcategory_count", 4)
    }
}
