package schedule

import java.time.ZonedDateTime

/**
 * The section of the entries that have no day.
 */
object EmptySchedule : ScheduleTimeItem {
    override fun getKey(): Any = this

    override fun getTime(): ZonedDateTime? = null
}
