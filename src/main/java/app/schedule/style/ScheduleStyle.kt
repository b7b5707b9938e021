package app.schedule.style

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.Drawable

/**
 * Style interface for schedule components.
 *
 * Provides the colors and drawables used to style the schedule screens.
 *
 * @see DefaultScheduleStyle for the default implementation.
 */
interface ScheduleStyle {
    /**
     * The values below stay unset until configure has run on the implementation.
     */
    val headerColor: Int
    val weekHeaderColor: Int
    val defaultDayColor: Int

    /** Text colors for the days of the week in the day selector. */
    val daySelectorDayOfWeekColorStateList: ColorStateList
    /** Text colors for the day numbers in the day selector. */
    val daySelectorDayOfMonthColorStateList: ColorStateList

    /**
     * Colors for the day pager; the default implementation fills two entries.
     */
    val dayPagerColors: IntArray
    /**
     * Colors for the day selector; the default implementation fills two entries.
     */
    val daySelectorColors: IntArray
    val selectorBgColor: Int
    val selectorStrokeColor: Int
    val todayColor: Int
    val sessionDividerColor: Int
    val dayBgColor: Int

    val sectionHeaderColor: Int
    /** The section header angle used for gradients. */
    val sectionHeaderGradientAngle: Int
    val sectionHeaderTextColor: Int

    val sessionBgColor: Int
    val eventTitleColor: Int
    val eventTimeColor: Int
    val eventBgColor: Int
    val eventLocationColor: Int
    val eventSubtitleColor: Int
    val eventDividerColor: Int
    val dayLabelColor: Int
    val daySelectorTextColor: Int
    val dayHighlightColor: Int

    /** Session thumbnail background color. */
    val sessionThumbnailBgColor: Int

    /**
     * Configures the style based on the provided context and theme.
     */
    fun configure(context: Context)

    /**
     * Creates a new drawable for the selected day indicator, or null if it cannot be copied.
     */
    fun createDaySelectorDrawable(): Drawable?
}
