package com.pritelor.library.feature.schedule.view.widget.day

import android.content.Context
import android.text.format.DateFormat
import app.R
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import java.util.Locale

/**
 * Formats the days shown in the [DaySelector].
 */
open class DayLabelFormatter(context: Context) {

    protected open val dayOfWeekFormatPattern =
        DateTimeFormatter.ofPattern(context.getString(R.string.day_of_week_format_pattern))
    protected open val dayOfMonthFormatPattern =
        DateTimeFormatter.ofPattern(context.getString(R.string.day_of_month_format_pattern))
    protected open val contentDescriptionFormatPattern =
        DateTimeFormatter.ofPattern(
            DateFormat.getBestDateTimePattern(
                Locale.getDefault(),
                context.getString(R.string.content_description_format_pattern)
            )
        )
    protected open val contentDescriptionTodayFormatPattern =
        DateTimeFormatter.ofPattern(
            String.format(
                context.getString(R.string.day_selector_today_audible_pattern),
                DateFormat.getBestDateTimePattern(
                    Locale.getDefault(),
                    context.getString(R.string.content_description_format_pattern)
                )
            )
        )

    /**
     * Formats the day for content description.
     */
    open fun formatContentDescription(day: ZonedDateTime) =
        day.format(contentDescriptionFormatPattern)

    /**
     * Formats the day for content description when it is today.
     */
    open fun formatTodayContentDescription(day: ZonedDateTime) = day.format(contentDescriptionTodayFormatPattern)

    /**
     * Formats the day of month for display.
     */
    open fun formatDayOfMonth(day: ZonedDateTime): String = day.format(dayOfMonthFormatPattern)

    /**
     * Formats the day of week for display.
     */
    open fun formatDayOfWeek(day: ZonedDateTime): String =
        day.format(dayOfWeekFormatPattern).trimEnd('.')
}
