/*
 * Wraps a date as a database version ordered by time and printed in ISO 8601. It equals only
 * another DateVersion holding the same date.
 */
package app.database.attendee

import app.database.data.Database
import app.util.DateUtil
import java.util.Date

class DateVersion(val value: Date) : Database.DatabaseVersion {
    companion object {
        fun parse(s: String?): DateVersion? {
            // Null whenever DateUtil.parseIso8601 gives no date, including for a null string.
            return DateUtil.parseIso8601(s)?.let { DateVersion(it) }
        }
    }

    override fun compareTo(other: Database.DatabaseVersion): Int {
        return if (other is DateVersion) {
            value.compareTo(other.value)
        } else {
            // Versions of other types fall back to comparing their string forms.
            toString().compareTo(other.toString())
        }
    }

    override fun toString(): String {
        return DateUtil.toIso8601(value).toString()
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is DateVersion) return false

        if (value != other.value) return false

        return true
    }

    override fun hashCode(): Int {
        return value.hashCode()
    }
}
