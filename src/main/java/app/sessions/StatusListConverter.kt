package app.sessions

import io.reactivex.ObservableTransformer
import schedule2.ScheduleItem
import schedule2.ScheduleView

/**
 * Turns the schedule's items into its pages.
 */
interface StatusListConverter :
        ObservableTransformer<List<@JvmWildcard ScheduleItem>, List<@JvmWildcard ScheduleView>>
