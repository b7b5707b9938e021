package app.sessions

import io.reactivex.ObservableTransformer
import schedule2.ScheduleItem

/**
 * Adds items (gaps, sponsorships) to a schedule page's items.
 */
interface SessionItemConverter :
        ObservableTransformer<List<@JvmWildcard ScheduleItem>, List<@JvmWildcard ScheduleItem>>
