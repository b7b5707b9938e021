/*
 * Builds display and spoken text for event dates and time ranges, and adds a shortened zone name
 * when the event zone differs from the device zone and the hybrid preference is off. The
 * locale-aware formatters are built once, at construction, from string resources and the device
 * time format, and every formatting call reuses them. formatTimeRangeWithDate builds on
 * formatTimeRange. Each Pair-returning method gives the display text first and the audible text
 * second. A null time yields an empty string, or its part is dropped, instead of throwing.
 */
package app.event.time

import android.content.Context
import android.text.format.DateFormat
import app.config.AppConfig
import app.res2.StringRes
import app.sync.SyncPrefs
import app.util.AppLog
import java.text.SimpleDateFormat
import java.time.DateTimeException
import java.time.ZoneId
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import java.util.Locale

/**
 * hybridAtHome is read once, from config and the synced preference. systemTimeZoneId defaults to
 * the device zone and is used only to compute sameZone.
 */
open class EventTimeFormatter(
    private val context: Context,
    private val eventTimeZone: String,
    private val hybridAtHome: Boolean = AppConfig.isHybridTimeZoneEnabled()
            && SyncPrefs.getPref(
        "pref_hybrid_at_home", false
    ),
    systemTimeZoneId: ZoneId = ZoneId.systemDefault()
) : EventTimeFormat {
    /**
     * The display and audible string resources are format templates that String.format fills with
     * the start text and the end text, plus the zone suffix in the timezone variants.
     */
    protected open val timeDisplay: String = context.getString(StringRes.time_display)
    protected open val timeDisplayTimezone: String = context.getString(StringRes.time_display_timezone)
    protected open val timeAudible: String = context.getString(StringRes.time_display_audible)
    protected open val timeDisplayTimezoneAudible: String = context.getString(StringRes.time_display_timezone_audible)
    protected open val sectionTimeDisplay: String = context.getString(StringRes.details_section_time_display)
    protected open val sectionTimeAudible: String = context.getString(StringRes.details_section_time_audible)
    protected val listDateTimeFormatter: DateTimeFormatter
    protected val eventListTimeFormatter: DateTimeFormatter
    protected val dateFormatter: DateTimeFormatter
    protected val shortDateFormatter: DateTimeFormatter
    protected val endTimeFormatter: DateTimeFormatter
    protected open val timeZoneNameFormatter: DateTimeFormatter = DateTimeFormatter.ofPattern("zzz")
    protected open val meridiemFormatter: DateTimeFormatter = DateTimeFormatter.ofPattern("a")
    /**
     * Converts the device time format, which follows the user's 12/24-hour setting, into a
     * java.time formatter by way of its SimpleDateFormat pattern.
     */
    protected open val systemTimeFormatter: DateTimeFormatter = with(DateFormat.getTimeFormat(context) as SimpleDateFormat) {
        DateTimeFormatter.ofPattern(this.toPattern())
    }
    /**
     * If eventTimeZone cannot be parsed, parseZoneId falls back to UTC; zoneId is used only for
     * the sameZone check below.
     */
    private val zoneId: ZoneId = parseZoneId(eventTimeZone)
    /**
     * normalized() turns fixed-offset ids into plain offsets, so "UTC" on one side and
     * ZoneOffset.UTC on the other count as the same zone.
     */
    private val sameZone = zoneId.normalized() == systemTimeZoneId.normalized()

    init {
        // getBestDateTimePattern turns each skeleton resource into the field order and punctuation
        // of the default locale, while the two list formatters below use their resource patterns
        // as they are.
        val dateFormat = DateFormat.getBestDateTimePattern(Locale.getDefault(), context.getString(StringRes.date_format))
        dateFormatter = DateTimeFormatter.ofPattern(dateFormat)

        val shortDateFormat = DateFormat.getBestDateTimePattern(Locale.getDefault(), context.getString(StringRes.details_section_date_display))
        shortDateFormatter = DateTimeFormatter.ofPattern(shortDateFormat)

        val endDateFormat = DateFormat.getBestDateTimePattern(Locale.getDefault(), context.getString(StringRes.details_section_date_audible))
        endTimeFormatter = DateTimeFormatter.ofPattern(endDateFormat)

        listDateTimeFormatter = DateTimeFormatter.ofPattern(context.getString(StringRes.event_list_datetime_format))
        eventListTimeFormatter = DateTimeFormatter.ofPattern(context.getString(StringRes.event_list_time_format))
    }

    private fun parseZoneId(timezone: String): ZoneId {
        return try {
            // ZoneId.of throws DateTimeException for a malformed or unknown id, and that is the
            // case handled here.
            ZoneId.of(timezone)
        } catch (e: DateTimeException) {
            AppLog.debug("DefaultDateTimeFormatter", "Invalid timezone ID of $eventTimeZone, defaulting to UTC.")
            ZoneId.of("UTC")
        }
    }

    // Shortens a whole-hour zone name, e.g. "GMT+05:00" to "GMT+5"
    private fun formatZoneOffset(time: ZonedDateTime): String {
        // The "zzz" pattern gives the short zone name, and splitting on ':' separates hours from
        // minutes; a name with no colon, such as "EST", gives null minutes and is returned
        // unchanged.
        val tz = time.format(timeZoneNameFormatter)
        val parts = tz.split(":")

        val hours = parts[0]
        val minutes = parts.getOrNull(1)

        return if (minutes == "00") {
            // The lookbehind removes one zero right after the sign, so "GMT+05" becomes "GMT+5";
            // "GMT+10" is left alone because its first digit is 1, and "GMT+05:30" never reaches
            // this branch.
            hours.replace(Regex("(?<=[+-])0"), "")
        } else {
            tz
        }
    }

    override fun formatEventListTime(time: ZonedDateTime?, endTime: ZonedDateTime?, customFormat: String?): String {
        // A non-empty customFormat overrides everything and is returned as given.
        if (!customFormat.isNullOrEmpty()) {
            return customFormat
        }

        // time fills the first template argument and endTime the second, and a missing one becomes
        // an empty string.
        val date = time?.let { listDateTimeFormatter.format(it) } ?: ""
        val dayMonthYear = endTime?.let { eventListTimeFormatter.format(it) } ?: ""

        // The suffix comes from time's own zone, not from the configured event zone, and it is
        // left out when time is null.
        return if (time != null && !sameZone && !hybridAtHome) {
            String.format(timeDisplayTimezone, date, dayMonthYear, formatZoneOffset(time))
        } else {
            String.format(timeDisplay, date, dayMonthYear)
        }
    }

    open fun formatDate(time: ZonedDateTime?): Pair<String, String> {
        // A date reads the same whether shown or spoken, so both halves are identical.
        time ?: return "" to ""

        val date = dateFormatter.format(time)

        return date to date
    }

    open fun formatTimeRange(startTime: ZonedDateTime?, endTime: ZonedDateTime?): Pair<String, String> {
        startTime ?: return "" to ""

        // With no end time, the start text alone serves as both the display and the audible form.
        var startTimeText = systemTimeFormatter.format(startTime)
        endTime ?: return startTimeText to startTimeText

        val meridiem = meridiemFormatter.format(startTime)
        val endMeridiem = meridiemFormatter.format(endTime)

        // When both ends share a meridiem, it is removed from the start only, so 9:00 AM to 10:30
        // AM gives "9:00" and "10:30 AM"; in 24-hour patterns the marker is not in the text, so
        // replace changes nothing.
        if (meridiem == endMeridiem) {
            startTimeText = startTimeText.replace(meridiem, "").trim()
        }

        val endTimeText = systemTimeFormatter.format(endTime)
        return if (sameZone || hybridAtHome) {
            String.format(timeDisplay, startTimeText, endTimeText) to
                    String.format(timeAudible, startTimeText, endTimeText)
        } else {
            // The zone suffix is taken from startTime only.
            val tzOffset = formatZoneOffset(startTime)

            String.format(
                timeDisplayTimezone,
                startTimeText,
                endTimeText,
                tzOffset
            ) to String.format(timeDisplayTimezoneAudible, startTimeText, endTimeText, tzOffset)
        }
    }

    open fun formatTimeRangeWithDate(
        time: ZonedDateTime?,
        startTime: ZonedDateTime?,
        endTime: ZonedDateTime?
    ): Pair<String, String> {
        // time supplies the date, and startTime with endTime supplies the range; when time is
        // null, the bare range is returned.
        val timeRangeText = formatTimeRange(startTime, endTime)
        val timeRange = timeRangeText.first
        val timeAudible = timeRangeText.second

        time ?: return timeRange to timeAudible

        // The date uses the short date pattern in the display text and the endTimeFormatter
        // pattern in the spoken text.
        val formattedTime = String.format(
            sectionTimeDisplay,
            timeRange, shortDateFormatter.format(time)
        )

        val formattedAudible = String.format(
            sectionTimeAudible,
            timeAudible, endTimeFormatter.format(time)
        )

        return formattedTime to formattedAudible
    }

    companion object
}
