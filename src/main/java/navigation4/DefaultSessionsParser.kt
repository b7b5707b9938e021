/*
 * Builds a sessions filter from a URI's start and stop times and comma-separated category ids. A
 * missing or unparseable time becomes null instead of failing the parse.
 */
package navigation4

import android.net.Uri
import schedule.model.SessionsFilter
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import java.time.format.DateTimeParseException
import app.util.AppLog

class DefaultSessionsParser : SessionsParser {
    override fun parse(uri: Uri): SessionsFilter {
        val start = parseDateTime(uri.getQueryParameter(QUERY_TIME_START))
        val end = parseDateTime(uri.getQueryParameter(QUERY_TIME_STOP))

        // Ids are split on commas and trimmed; with no parameter the list is null, not empty.
        val categoryIds = uri.getQueryParameter(QUERY_CATEGORY_IDS)?.split(",")?.map { it.trim() }
        return SessionsFilter(
            start,
            end,
            categoryIds
        )
    }

    private fun parseDateTime(dateTime: String?): ZonedDateTime? {
        if (dateTime == null) return null
        return try {
            // The ISO offset format requires an explicit offset, so a value with only a local date
            // and time fails here and yields null after a debug log.
            ZonedDateTime.parse(dateTime, DateTimeFormatter.ISO_OFFSET_DATE_TIME)
        } catch (e: DateTimeParseException) {
            AppLog.debug("DefaultSessionsNavParser", "Error parsing database DateTime string: $dateTime")
            return null
        } catch (e: IllegalArgumentException) {
            AppLog.debug("DefaultSessionsNavParser", "Error parsing database DateTime string: $dateTime")
            return null
        }
    }

    companion object {
        private const val QUERY_TIME_START = "time_start"
        private const val QUERY_TIME_STOP = "time_stop"
        private const val QUERY_CATEGORY_IDS = "category_ids"
    }
}
