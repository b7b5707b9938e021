package schedule

import action3.Action2
import action3.ActionType
import java.time.ZonedDateTime

/**
 * A session entry of a schedule page, as its view holder and the detail section show it; its
 * time is its section's day.
 */
interface SchedulePageModel : ScheduleItem {
    val title: String
    val subtitle: String?

    fun getProperties(): Map<ActionType, Action2>
    fun getStartTime(): ZonedDateTime?
    fun getEndTime(): ZonedDateTime?
    fun getLabel(): String?
    fun getLocation(): String?
    fun getVenue(): String?
    fun getFields(): Map<String, Any?>?
    fun getSchedule(): ScheduleTimeItem
    fun getChanges(item: SchedulePageModel): Map<String, Any?>?

    override fun getTime(): ZonedDateTime? = getSchedule().time
}
