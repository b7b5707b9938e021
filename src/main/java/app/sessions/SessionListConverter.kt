package app.sessions

import io.reactivex.ObservableTransformer
import schedule2.NamedScheduleItem

/**
 * Adds what other sources know (extra data, actions) to the schedule's items.
 */
interface SessionListConverter :
        ObservableTransformer<List<@JvmWildcard NamedScheduleItem>, List<@JvmWildcard NamedScheduleItem>>
