package mapdata

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

/**
 * Reads the map service's UTC timestamps ("2026-05-04T09:00:00") as epoch milliseconds, the way
 * a TelroLin map states its creation date; null for text that isn't one.
 */
open class TimeParser {
    open fun parse(time: String?): Long? {
        if (time.isNullOrEmpty()) return null
        val format = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US)
        format.timeZone = TimeZone.getTimeZone("UTC")
        return try {
            format.parse(time)?.time
        } catch (e: ParseException) {
            null
        }
    }
}
