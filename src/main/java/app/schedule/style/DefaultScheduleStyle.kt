/*
 * Fills the schedule style values from theme resources when configure is called with a Context.
 * Until then the Int colors hold 0, and the two color state lists and the indicator drawable are
 * unset lateinit properties. Reading those properties, or calling createDaySelectorDrawable,
 * before configure throws. Colors come either straight from a color resource or through
 * resolveColor, which tries a named theme override, then a primary or secondary color, then the
 * resource. configure also builds the selected-day indicator and the state lists that map
 * selection and enabled states onto these colors.
 */
package app.schedule.style

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.StateListDrawable
import app.schedule.ColorIds
import app.schedule.ScheduleDefaults
import app.schedule.ScheduleStates
import com.selbero.azimov.model.ThemeResources

/**
 * Default implementation of [ScheduleStyle].
 *
 * Configures all style properties from the current theme resources.
 */
open class DefaultScheduleStyle : ScheduleStyle {

    override var headerColor: Int = 0

    override var weekHeaderColor: Int = 0

    override var defaultDayColor: Int = 0

    /**
     * Not part of ScheduleStyle, but it tints the selected-day indicator and fills several
     * state-list slots, so it must be assigned before those are built.
     */
    open var selectedDayColor: Int = 0

    override lateinit var daySelectorDayOfWeekColorStateList: ColorStateList

    override lateinit var daySelectorDayOfMonthColorStateList: ColorStateList

    override var dayPagerColors: IntArray = intArrayOf()

    override var daySelectorColors: IntArray = intArrayOf()

    /**
     * This and the next two fields are filled from color resources and used as colors in the day
     * selector state lists.
     */
    protected open var dayHeaderTextSize: Int = 0

    protected open var monthTextSize: Int = 0

    protected open var weekdayTextSize: Int = 0

    override var selectorBgColor: Int = 0

    override var selectorStrokeColor: Int = 0

    override var todayColor: Int = 0

    override var sessionDividerColor: Int = 0

    override var dayBgColor: Int = 0

    override var sectionHeaderColor: Int = 0

    override var sectionHeaderGradientAngle: Int = 0

    override var sectionHeaderTextColor: Int = 0

    override var sessionBgColor: Int = 0

    override var eventTitleColor: Int = 0

    override var eventTimeColor: Int = 0

    override var sessionThumbnailBgColor: Int = 0

    override var eventBgColor: Int = 0

    override var eventLocationColor: Int = 0

    override var eventSubtitleColor: Int = 0

    override var eventDividerColor: Int = 0

    override var dayLabelColor: Int = 0

    override var daySelectorTextColor: Int = 0

    override var dayHighlightColor: Int = 0

    /**
     * Built once in configure; callers get copies through createDaySelectorDrawable rather than
     * this instance.
     */
    protected open lateinit var daySelectorIndicatorBackgroundLocal: Drawable

    /**
     * Resolves a color from theme overrides, provided fallback, or color resource ID.
     */
    protected open fun resolveColor(context: Context, attrId: Int, typeColor: Int?): Int {
        val resName = ThemeResources.getResourceName(attrId)
        // A named theme override wins first, then typeColor. For example, with no override and a
        // non-null secondary, secondary is used and the color resource is never read.
        return ThemeResources.getColor(context, resName, false) ?: typeColor ?: ThemeResources.getColorRes(context, attrId)
    }

    @Suppress("CyclomaticComplexMethod")
    override fun configure(context: Context) {
        // Either value may be null, in which case resolveColor falls through to the resource for
        // that id.
        val primary = ThemeResources.getColor(context, "schedule_v2_primary_color", false)
        val secondary = ThemeResources.getColor(context, "schedule_v2_secondary_color", false)
        headerColor = ThemeResources.getColorRes(context, ColorIds.headerColor)
        monthTextSize = resolveColor(context, ColorIds.monthTextSize, secondary)
        weekdayTextSize = ThemeResources.getColorRes(context, ColorIds.weekdayTextSize)
        selectedDayColor = resolveColor(context, ColorIds.selectedDayColor, secondary)
        dayHeaderTextSize = ThemeResources.getColorRes(context, ColorIds.dayHeaderTextSize)
        weekHeaderColor = ThemeResources.getColorRes(context, ColorIds.weekHeaderColor)
        selectorBgColor = resolveColor(context, ColorIds.selectorBgColor, secondary)
        selectorStrokeColor = ThemeResources.getColorRes(context, ColorIds.selectorStrokeColor)
        todayColor = resolveColor(context, ColorIds.todayColor, secondary)
        sessionDividerColor = ThemeResources.getColorRes(context, ColorIds.sessionDividerColor)
        eventDividerColor = ThemeResources.getColorRes(context, ColorIds.eventDividerColor)
        eventBgColor = resolveColor(context, ColorIds.eventBgColor, primary)


        // This must run after selectedDayColor is assigned, or the tint would be 0. When the named
        // drawable is absent, a transparent ColorDrawable is used instead.
        val drawable = ThemeResources.getDrawable("schedule_v2_day_pager_selected", true)
                ?.apply { setTint(selectedDayColor) }
                ?: ColorDrawable(Color.TRANSPARENT)

        daySelectorIndicatorBackgroundLocal = StateListDrawable().apply {
            // Only the selected state gets a drawable, so unselected days show no indicator.
            addState(intArrayOf(android.R.attr.state_selected), drawable)
        }

        // Configuring now color state lists
        val disabledOrUnavailableState = intArrayOf(ScheduleStates.unavailableState)
        // ColorStateList uses the first spec that matches, so order matters. A selected but
        // disabled day gets selectedDayColor, while an unselected enabled day carrying the
        // unavailable state also gets selectedDayColor, ahead of the enabled entry.
        daySelectorDayOfWeekColorStateList = ColorStateList(
                arrayOf(
                        intArrayOf(android.R.attr.state_selected),
                        intArrayOf(-android.R.attr.state_enabled), // Not enabled
                        disabledOrUnavailableState,
                        intArrayOf(android.R.attr.state_enabled)),
                intArrayOf(
                        selectedDayColor,
                        weekdayTextSize,
                        selectedDayColor,
                        monthTextSize))

        // The specs are in the same order as the day-of-week list, but a selected day uses
        // dayHeaderTextSize here instead of selectedDayColor.
        daySelectorDayOfMonthColorStateList = ColorStateList(
                arrayOf(
                        intArrayOf(android.R.attr.state_selected),
                        intArrayOf(-android.R.attr.state_enabled), // Not enabled
                        disabledOrUnavailableState,
                        intArrayOf(android.R.attr.state_enabled)),
                intArrayOf(
                        dayHeaderTextSize,
                        weekdayTextSize,
                        selectedDayColor,
                        monthTextSize))

        // Each pair falls back to primary independently, so without overrides both entries can end
        // up the same color.
        dayPagerColors = intArrayOf(
                resolveColor(context, ColorIds.dayPagerColor1, primary),
                resolveColor(context, ColorIds.dayPagerColor2, primary)
        )
        daySelectorColors = intArrayOf(
                resolveColor(context, ColorIds.daySelectorColor1, primary),
                resolveColor(context, ColorIds.daySelectorColor2, primary)
        )
        dayBgColor = resolveColor(context, ColorIds.dayBgColor, secondary)
        eventTitleColor = resolveColor(context, ColorIds.eventTitleColor, secondary)
        eventTimeColor = ThemeResources.getColorRes(context, ColorIds.eventTimeColor)
        eventLocationColor = ThemeResources.getColorRes(context, ColorIds.eventLocationColor)
        eventSubtitleColor = ThemeResources.getColorRes(context, ColorIds.eventSubtitleColor)
        dayLabelColor = ThemeResources.getColorRes(context, ColorIds.dayLabelColor)
        sectionHeaderColor = ThemeResources.getColorRes(context, ColorIds.sectionHeaderColor)
        sessionBgColor = ThemeResources.getColorRes(context, ColorIds.sessionBgColor)
        // This is an integer rather than a color, and it falls back to the ScheduleDefaults value
        // when the theme gives none.
        sectionHeaderGradientAngle = ThemeResources.getIntValue(
                "schedule_v2_section_header_bg_color_gradient_angle",
                ScheduleDefaults.sectionHeaderGradientAngle
        )
        sectionHeaderTextColor = ThemeResources.getColorRes(context, ColorIds.sectionHeaderTextColor)
        daySelectorTextColor = ThemeResources.getThemeInt(ScheduleDefaults.daySelectorTextAttr)
        dayHighlightColor = ThemeResources.getThemeInt(ScheduleDefaults.dayHighlightAttr)
        defaultDayColor = ThemeResources.getColorRes(context, ColorIds.defaultDayColor)
        // Read directly by name with no resolveColor fallback chain.
        sessionThumbnailBgColor = ThemeResources.getColor(context, "schedule_v2_session_thumbnail_bg_color", true)
    }

    /**
     * Each call returns a new drawable from the shared constant state, so callers don't change
     * each other's state. The result is null when no constant state is exposed.
     */
    override fun createDaySelectorDrawable(): Drawable? =
        daySelectorIndicatorBackgroundLocal.constantState?.newDrawable()
}
