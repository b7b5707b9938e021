/*
 * Section model for one day, where the day is both its time and its diff key.
 */
package today

import java.time.ZonedDateTime
import schedule.ScheduleTimeItem

data class TodayListSectionVM(
    val title: String,
    val day: ZonedDateTime
) : ScheduleTimeItem {

    override fun getTime() = day

    override fun getKey(): Any = day
}
