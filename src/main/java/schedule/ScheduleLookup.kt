package schedule

import java.time.ZonedDateTime

/**
 * Finds entries and positions on the pages of the schedule, and days by time.
 */
object ScheduleLookup {
    fun findScheduleForId(pages: List<SchedulePageViewModel>, pageIndex: Int, id: Any?): ScheduleItem? =
        id?.let { pages.getOrNull(pageIndex)?.scheduleMap?.get(it) }

    fun findScheduleByIndex(pages: List<SchedulePageViewModel>, pageIndex: Int, index: Int?): ScheduleItem? =
        pages.getOrNull(pageIndex)?.let { page -> index?.let { page.keyMap[it] }?.let { page.scheduleMap[it] } }

    fun findIndexForId(pages: List<SchedulePageViewModel>, pageIndex: Int, id: Any?): Int? =
        id?.let { pages.getOrNull(pageIndex)?.indexMap?.get(it) }

    /**
     * The index of the day that holds the time, or null when no day does.
     */
    fun findIndexByTime(days: List<EventDayViewModel>, time: ZonedDateTime?): Int? {
        if (time == null) return null
        val date = time.toLocalDate()
        return days.indexOfFirst { it.day?.withZoneSameInstant(time.zone)?.toLocalDate() == date }.takeIf { it >= 0 }
    }
}
