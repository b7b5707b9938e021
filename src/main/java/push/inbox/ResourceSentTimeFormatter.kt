/*
 * Turns the gap between a sent date and now into a short label and a spoken label. It picks the
 * first unit among minutes, hours, days and weeks whose truncated count stays under that unit's
 * limit. Fixed texts cover gaps under a minute and gaps of a year or more.
 */
package push.inbox

import android.content.res.Resources
import app.res2.PluralRes
import app.res2.StringRes
import java.util.Date
import java.util.concurrent.TimeUnit

open class ResourceSentTimeFormatter(private val resources: Resources) : SentTimeFormatter {
    /**
     * Fixed texts are read once at construction, so they follow the resources given at that time.
     */
    protected open val minuteDisplayText: String = resources.getString(StringRes.time_display_lt_minute)
    protected open val minuteAudibleText: String = resources.getString(StringRes.time_audible_lt_minute)
    protected open val yearDisplayText: String = resources.getString(StringRes.time_display_gt_year)
    protected open val yearAudibleText: String = resources.getString(StringRes.time_audible_gt_year)

    override fun formatSentTime(date: Date, now: Long): FormattedTimeSent {
        // A sent date in the future gives a negative gap, which lands in the under-a-minute
        // branch.
        val milliseconds = now - date.time
        // Conversions truncate, so 119 seconds counts as 1 minute, and 90 minutes falls through to
        // the hour check as 1 hour.
        var quantity = TimeUnit.MILLISECONDS.toMinutes(milliseconds).toInt()

        if (quantity < 1) {
            return FormattedTimeSent(minuteDisplayText, minuteAudibleText)
        } else if (quantity < 60) {
            return FormattedTimeSent(formatQuantity(PluralRes.time_display_minutes, quantity),
                    formatQuantity(PluralRes.time_audible_minutes, quantity))
        }

        quantity = TimeUnit.MILLISECONDS.toHours(milliseconds).toInt()
        if (quantity < 24) {
            return FormattedTimeSent(formatQuantity(PluralRes.time_display_hours, quantity),
                    formatQuantity(PluralRes.time_audible_hours, quantity))
        }

        quantity = TimeUnit.MILLISECONDS.toDays(milliseconds).toInt()
        if (quantity < 7) {
            return FormattedTimeSent(formatQuantity(PluralRes.time_display_days, quantity),
                    formatQuantity(PluralRes.time_audible_days, quantity))
        }

        // Weeks are whole days divided by 7, so 20 days gives 2 weeks, and 364 days gives 52,
        // which falls through to the year text.
        quantity /= 7
        if (quantity < 52) {
            return FormattedTimeSent(formatQuantity(PluralRes.time_display_weeks, quantity),
                    formatQuantity(PluralRes.time_audible_weeks, quantity))
        }
        return FormattedTimeSent(yearDisplayText, yearAudibleText)
    }

    protected open fun formatQuantity(resId: Int, quantity: Int): String {
        // The count both picks the plural form and fills the format argument.
        return resources.getQuantityString(resId, quantity, quantity)
    }
}
