/*
 * Converts a pair of nullable java.util.Date values into ZonedDateTimes in the inherited zoneId.
 * convertRange first pins each date to UTC, then convertZonedRange moves it to zoneId while
 * keeping the same instant. Start and end are handled independently, and a null input gives a null
 * output.
 */
package app.datetime

import java.time.ZoneId
import java.time.ZonedDateTime
import java.util.Date

class UtcDateTransformer(
    eventTimezone: String,
    isHybridTimezoneEnabled: Boolean,
    hybridTimezone: String? = null
) : DateTransformer(eventTimezone, isHybridTimezoneEnabled, hybridTimezone) {

  override fun convertRange(
      startDate: Date?,
      endDate: Date?
  ): Pair<ZonedDateTime?, ZonedDateTime?> {
    val zonedStart = startDate?.toInstant()?.atZone(ZoneId.of("UTC"))
    val zonedEnd = endDate?.toInstant()?.atZone(ZoneId.of("UTC"))
    return convertZonedRange(zonedStart, zonedEnd)
  }

  fun convertZonedRange(start: ZonedDateTime?,
                        end: ZonedDateTime?): Pair<ZonedDateTime?, ZonedDateTime?> {
    // The instant is kept and only the zone changes: for example, 12:00Z with zoneId Europe/Berlin
    // in winter becomes 13:00+01:00.
    val convertedStart = start?.toOffsetDateTime()?.atZoneSameInstant(zoneId)
    val convertedEnd = end?.toOffsetDateTime()?.atZoneSameInstant(zoneId)
    return Pair(convertedStart, convertedEnd)
  }
}
