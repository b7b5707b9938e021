/*
 * Adds nullable start and stop times and a session count to ScheduleItem.
 */
package schedule

import java.time.ZonedDateTime

interface ScheduleGapViewModel : ScheduleItem {
  val timeStart: ZonedDateTime?
  val timeStop: ZonedDateTime?
  val sessionCount: Int
}
