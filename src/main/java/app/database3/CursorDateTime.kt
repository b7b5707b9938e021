/*
 * Parses a UTC timestamp text column of the fixed form yyyy-MM-dd HH:mm:ss into a ZonedDateTime.
 * The layout is checked character by character before any field is read. Both layout failures and
 * calendar failures end in a logged null rather than a thrown error.
 */
package app.database3

import android.database.Cursor
import app.util.AppLog
import java.time.ZoneOffset
import java.time.ZonedDateTime
import java.time.DateTimeException

/**
 * Reads a UTC [ZonedDateTime] in the form `yyyy-MM-dd HH:mm:ss` from the input column index at the current cursor position.
 * Parsing is strict; if it fails the error is logged and null is returned.
 */
internal fun Cursor.parseDateTime(columnIndex: Int): ZonedDateTime? {
  // A SQL NULL column yields null straight away, with nothing logged.
  return getString(columnIndex)?.let { databaseString ->
    try {
      // Exactly 19 characters are required, so fractional seconds or a trailing zone suffix are
      // rejected rather than ignored.
      require(databaseString.length == 19) { "Required string length of 19, found ${databaseString.length}" }
      require(databaseString[4] == '-') { "Missing required '-' at index 4" }
      require(databaseString[7] == '-') { "Missing required '-' at index 7" }
      require(databaseString[10] == ' ') { "Missing required ' ' at index 10" }
      require(databaseString[13] == ':') { "Missing required ':' at index 13" }
      require(databaseString[16] == ':') { "Missing required ':' at index 16" }
      // Every position other than the five separators must be a decimal digit, so each
      // Character.digit call below returns 0 to 9 and never -1.
      require(databaseString.filterIndexed { i, _ -> i !in setOf(4, 7, 10, 13, 16) }.all { Character.digit(it, 10) >= 0 }) {
        "Non-digit character found in a numeric field"
      }
      // Place values build the number, e.g. the digits 0, 0, 4, 2 give 42.
      val year = Character.digit(databaseString[0], 10) * 1000 +
          Character.digit(databaseString[1], 10) * 100 +
          Character.digit(databaseString[2], 10) * 10 +
          Character.digit(databaseString[3], 10)
      val month = Character.digit(databaseString[5], 10) * 10 + Character.digit(databaseString[6], 10)
      val day = Character.digit(databaseString[8], 10) * 10 + Character.digit(databaseString[9], 10)
      val hour = Character.digit(databaseString[11], 10) * 10 + Character.digit(databaseString[12], 10)
      val minute = Character.digit(databaseString[14], 10) * 10 + Character.digit(databaseString[15], 10)
      val second = Character.digit(databaseString[17], 10) * 10 + Character.digit(databaseString[18], 10)
      // Values outside their range, such as month 13 or hour 24, fail here with DateTimeException.
      ZonedDateTime.of(year, month, day, hour, minute, second, 0, ZoneOffset.UTC)
    } catch (error: DateTimeException) {
      AppLog.error("DatabaseExt", "Error parsing database DateTime string: $databaseString")
      null
    } catch (error: IllegalArgumentException) {
      AppLog.error("DatabaseExt", "Error parsing database DateTime string: $databaseString")
      null
    }
  }
}
