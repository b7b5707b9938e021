package database

import android.database.Cursor
import app.util.AppLog
import java.time.DateTimeException
import java.time.ZoneOffset
import java.time.ZonedDateTime
import kotlin.sequences.Sequence
import kotlin.sequences.generateSequence

/**
 * Advances the cursor itself and yields the same instance each step, so read values before the
 * next step. It ends at the first failed moveToNext.
 */
fun Cursor.toSequence(): Sequence<Cursor> =
    generateSequence {
        if (moveToNext())
            this else
            null
    }

/**
 * Reads a datetime string in the format `yyyy-MM-dd HH:mm:ss` and returns the value as [ZonedDateTime].
 * The datetime is expected to be a UTC datetime,
 * so the zone [UTC][ZoneOffset.UTC] is assumed.
 *
 * Returns null if the column is null or the value is malformed.
 */
fun Cursor.readDateTime(columnIndex: Int): ZonedDateTime? {
    // A SQL NULL column gives null without logging.
    val str = getString(columnIndex) ?: return null
    return try {
        // The fixed layout allows index-based reads below: 19 chars, separators at 4, 7, 10, 13
        // and 16. For example, "2021-03-04 05:06:07" is 19 chars.
        require(str.length == 19) { "Required string length of 19, found ${str.length}" }
        require(str[4] == '-') { "Missing required '-' at index 4" }
        require(str[7] == '-') { "Missing required '-' at index 7" }
        require(str[10] == ' ') { "Missing required ' ' at index 10" }
        require(str[13] == ':') { "Missing required ':' at index 13" }
        require(str[16] == ':') { "Missing required ':' at index 16" }
        // Each field is read digit by digit from fixed positions, e.g. "2021" gives
        // 2*1000+0*100+2*10+1 = 2021.
        val year = Character.digit(str[0], 10) * 1000 + Character.digit(str[1], 10) * 100 +
            Character.digit(str[2], 10) * 10 + Character.digit(str[3], 10)
        val month = Character.digit(str[5], 10) * 10 + Character.digit(str[6], 10)
        val day = Character.digit(str[8], 10) * 10 + Character.digit(str[9], 10)
        val hour = Character.digit(str[11], 10) * 10 + Character.digit(str[12], 10)
        val minute = Character.digit(str[14], 10) * 10 + Character.digit(str[15], 10)
        val second = Character.digit(str[17], 10) * 10 + Character.digit(str[18], 10)
        // Nanoseconds are always 0, since the format carries no fractions of a second.
        ZonedDateTime.of(year, month, day, hour, minute, second, 0, ZoneOffset.UTC)
    } catch (e: DateTimeException) {
        AppLog.verbose("DatabaseExt", "Error parsing database DateTime string: $str")
        null
    } catch (e: IllegalArgumentException) {
        AppLog.verbose("DatabaseExt", "Error parsing database DateTime string: $str")
        null
    }
}
