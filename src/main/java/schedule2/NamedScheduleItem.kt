/*
 * A schedule item that is also a TimeSpan, with a name and a non-null day.
 */
package schedule2

import app.timerange.TimeSpan
import java.time.ZonedDateTime

interface NamedScheduleItem : ScheduleItem, TimeSpan {
    override val day: ZonedDateTime
    val name: String
}
