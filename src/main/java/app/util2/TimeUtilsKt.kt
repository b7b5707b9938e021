/*
 * Turns epoch milliseconds into a date-time always zoned UTC, never the device zone.
 */
package app.util2

import java.time.Instant
import java.time.ZoneOffset
import java.time.ZonedDateTime

fun fromEpochMillis(epochMillis: Long): ZonedDateTime = ZonedDateTime.ofInstant(Instant.ofEpochMilli(epochMillis), ZoneOffset.UTC)
