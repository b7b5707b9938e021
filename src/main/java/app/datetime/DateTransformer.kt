/*
 * Base for turning a start and end date into ZonedDateTime values in one zone that is fixed when
 * the object is built. Subclasses implement convertRange and read zoneId to pick the target zone.
 */
package app.datetime

import app.util.AppLog
import java.time.DateTimeException
import java.time.ZoneId
import java.time.ZonedDateTime
import java.util.Date

abstract class DateTransformer(eventTimezone: String, isHybridTimezoneEnabled: Boolean, hybridTimezone: String?) {

  // Falls back to UTC when the timezone id can't be parsed
  open val zoneId: ZoneId = try {
    when {
      // When the flag is true, the event timezone is used. Otherwise hybridTimezone is used, or
      // the device default zone when it is null.
      isHybridTimezoneEnabled -> ZoneId.of(eventTimezone)
      else -> hybridTimezone?.let { ZoneId.of(it) } ?: ZoneId.systemDefault()
    }
  } catch (dte: DateTimeException) {
    AppLog.error(
        "DateTimeTransformer",
        "Unable to parse timezone. Using default of UTC."
    )
    ZoneId.of("UTC")
  }

  abstract fun convertRange(
      startDate: Date?,
      endDate: Date?
  ): Pair<ZonedDateTime?, ZonedDateTime?>
}
