package schedule2

import app.timerange.TimeSpan

/**
 * A schedule item that also covers a time span and has a display name.
 */
interface NamedScheduleItem : ScheduleItem, TimeSpan {
    val name: String
}
