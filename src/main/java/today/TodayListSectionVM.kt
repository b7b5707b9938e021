package today

import java.time.ZonedDateTime
import schedule.ScheduleTimeItem

/**
 * Section header for one day.
 */
data class TodayListSectionVM(
    val title: String,
    override val day: ZonedDateTime
) : ScheduleTimeItem {

    /**
     * The section is keyed by its day, so two sections for the same day share a key.
     */
    override val key: Any = day
}
