package app.schedule3

import java.time.ZoneId

interface ScheduleConfig {
    fun isTemporalFilterEnabled(): Boolean
    /**
     * JSON array of page url types in display order.
     */
    fun getSchedulePages(): String
    fun getActionBarLayout(): String
    fun isAgendaGapsVisible(): Boolean
    fun isAgendaForceLogin(): Boolean
    fun isFiltersHidden(): Boolean

    /**
     * Zone used to show schedule times; may differ from the device zone.
     */
    fun getTimeZone(): ZoneId
    fun getDefaultTimeZone(): String
    fun isHybridTimeZoneDifferent(): Boolean

    fun getFilterSelectAllMinCount(): Int
}
