package schedule

import java.time.ZonedDateTime

interface EventDayViewModel {

  /**
   * Nullable here, though DefaultEventDayViewModel always supplies a day.
   */
  val day: ZonedDateTime?

  // True if there are sessions for that day
  val hasSessions: Boolean
}
