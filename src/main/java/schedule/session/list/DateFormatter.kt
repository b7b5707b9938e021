/*
 * Subclasses EventTimeFormatter for the schedule list, passing context, default timezone and
 * system zone through unchanged.
 */
package schedule.session.list

import android.content.Context
import app.event.time.EventTimeFormatter
import java.time.ZoneId

open class DateFormatter(context: Context, defaultTimezone: String, systemTimeZoneId: ZoneId = ZoneId.systemDefault()) : EventTimeFormatter(context, defaultTimezone, systemTimeZoneId = systemTimeZoneId) {

  companion object {}

}
