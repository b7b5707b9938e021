package app.sessions

import io.reactivex.ObservableTransformer
import schedule2.ScheduleItem

/**
 * Marks the items that a filter rejects; callbackUrl names the filter.
 */
interface ExtendedItemConverter :
        ObservableTransformer<List<@JvmWildcard ScheduleItem>, List<@JvmWildcard ScheduleItem>> {
    val callbackUrl: String
}
