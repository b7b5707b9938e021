/*
 * Shows one EventDayViewModel as a day-of-week label and a day-of-month label. The views are found
 * once at construction and reached through open getters, which subclasses may override. bind then
 * sets the enabled state, today state, texts and accessibility descriptions from the item and
 * currentDay.
 */
package com.pritelor.library.feature.schedule.view.widget.day

import android.view.View
import app.R
import java.time.ZonedDateTime
import schedule.EventDayViewModel
import app.schedule.style.ScheduleStyle
import app.ui.ItemViewHolder

/**
 * View holder for a day in the [DaySelector] control.
 */
open class DayViewHolder(
    itemView: View,
    private val dateFormatter: DayLabelFormatter
) : ItemViewHolder<EventDayViewModel>(itemView) {

    private val dayOfMonthView: TodayTextView =
        itemView.findViewById(R.id.tv_day_of_month)
    private val dayOfWeekView: TodayTextView =
        itemView.findViewById(R.id.tv_day_of_week)

    /**
     * Set by the adapter before each bind; null means that no item counts as today.
     */
    var currentDay: ZonedDateTime? = null

    protected open fun getDateFormatter(): DayLabelFormatter = dateFormatter

    protected open fun getDayOfMonthView(): TodayTextView = dayOfMonthView

    protected open fun getDayOfWeekView(): TodayTextView = dayOfWeekView

    override fun bind(item: EventDayViewModel) {
        itemView.isEnabled = item.hasSessions

        // This is exact ZonedDateTime equality, so the same date with a different time or zone
        // doesn't match.
        val isToday = item.day == currentDay
        getDayOfWeekView().setToday(isToday)
        getDayOfMonthView().setToday(isToday)
        // item.day must not be null; each of these calls throws otherwise.
        getDayOfWeekView().text = getDateFormatter().formatDayOfWeek(item.day!!)
        getDayOfWeekView().contentDescription = getDateFormatter().formatDayOfWeek(item.day!!)
        getDayOfMonthView().text = getDateFormatter().formatDayOfMonth(item.day!!)
        getDayOfMonthView().contentDescription = getDateFormatter().formatDayOfMonth(item.day!!)
        itemView.contentDescription =
            when {
                !isToday -> getDateFormatter().formatContentDescription(item.day!!)
                isToday -> getDateFormatter().formatTodayContentDescription(item.day!!)
                else -> throw NoWhenBranchMatchedException()
            }
    }

    /** Applies the theme to this view holder. */
    fun applyTheme(theme: ScheduleStyle) {
        // Called once per holder from onCreateViewHolder, not on each bind.
        getDayOfMonthView().background = theme.createDaySelectorDrawable()

        getDayOfWeekView().setTextColor(theme.daySelectorDayOfWeekColorStateList)
        getDayOfMonthView().setTextColor(theme.daySelectorDayOfMonthColorStateList)
    }
}
