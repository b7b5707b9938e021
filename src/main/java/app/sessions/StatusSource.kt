package app.sessions

import io.reactivex.ObservableTransformer
import schedule2.ScheduleItem
import schedule2.ScheduleView
import schedule2.UrlTyped

/**
 * Builds one page of the schedule from its items; the result is the page's tab.
 */
interface StatusSource : ObservableTransformer<List<@JvmWildcard ScheduleItem>, ScheduleView> {
    fun getResult(): UrlTyped
}
