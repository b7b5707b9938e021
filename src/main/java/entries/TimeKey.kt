package entries

import schedule2.ScheduleGroup
import java.time.ZonedDateTime

/**
 * The group of the schedule items of one day.
 */
data class TimeKey(val day: ZonedDateTime) : ScheduleGroup
