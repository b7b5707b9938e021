/*
 * Turns date-time text from a database cursor column into UTC ZonedDateTime values.
 * readZonedDateTime reads the column string and passes it to a strict fixed-width parser. A null
 * column gives null. Layout or range errors are logged and also give null, so callers never see a
 * parse exception.
 */
package app.cursor

import android.database.Cursor
import app.util.AppLog
import java.time.DateTimeException
import java.time.ZoneOffset
import java.time.ZonedDateTime

fun Cursor.readZonedDateTime(index: Int): ZonedDateTime? =
  getString(index)?.let { value: String ->
    try {
      // Throws IllegalArgumentException for a bad layout and DateTimeException when a field is out
      // of range for ZonedDateTime.of.
      value.toUtcZonedDateTime()
    } catch (e: DateTimeException) {
      AppLog.verbose("DatabaseExt", "Error parsing database DateTime string: $value")
      null
    } catch (e: IllegalArgumentException) {
      AppLog.verbose("DatabaseExt", "Error parsing database DateTime string: $value")
      null
    }
  }

// Reads the fixed "yyyy-MM-dd HH:mm:ss" layout as a UTC date-time.
private fun String.toUtcZonedDateTime(): ZonedDateTime {
  // Length is checked first so the index checks and digit reads below stay within bounds.
  require(length == 19) { "Required string length of 19, found $length" }
  require(this[4] == '-') { "Missing required '-' at index 4" }
  require(this[7] == '-') { "Missing required '-' at index 7" }
  require(this[10] == ' ') { "Missing required ' ' at index 10" }
  require(this[13] == ':') { "Missing required ':' at index 13" }
  require(this[16] == ':') { "Missing required ':' at index 16" }
  val year = digitAt(0) * 1000 + digitAt(1) * 100 + digitAt(2) * 10 + digitAt(3)
  val month = digitAt(5) * 10 + digitAt(6)
  val day = digitAt(8) * 10 + digitAt(9)
  // Each field is read digit by digit: an hour of "13" gives 1 * 10 + 3 = 13.
  val hour = digitAt(11) * 10 + digitAt(12)
  val minute = digitAt(14) * 10 + digitAt(15)
  val second = digitAt(17) * 10 + digitAt(18)
  return ZonedDateTime.of(year, month, day, hour, minute, second, 0, ZoneOffset.UTC)
}

/**
 * Converts the character at index as a base-10 digit.
 */
private fun String.digitAt(index: Int): Int = Character.digit(this[index], 10)
