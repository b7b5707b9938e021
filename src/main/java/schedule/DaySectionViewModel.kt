/*
 * Wraps one day that serves as both key and time, with equality and hash on the day alone.
 * ZonedDateTime equality includes the zone, so one instant in two zones gives two distinct
 * sections.
 */
package schedule

import java.time.ZonedDateTime

/**
 * Section entry for a single day.
 */
class DaySectionViewModel(private val day: ZonedDateTime) : ScheduleTimeItem {
  override fun getKey(): Any = day

  override fun getTime(): ZonedDateTime = day
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is DaySectionViewModel) return false

    if (day != other.day) return false

    return true
  }

  override fun hashCode(): Int {
    return day.hashCode()
  }

  override fun toString(): String {
    return "DaySectionViewModel(day=$day)"
  }
}
