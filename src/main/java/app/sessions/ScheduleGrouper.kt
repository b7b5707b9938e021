package app.sessions

import io.reactivex.ObservableTransformer
import schedule2.ScheduleGroup
import schedule2.ScheduleItem

/**
 * Groups a schedule page's items, in their order.
 */
interface ScheduleGrouper :
        ObservableTransformer<List<@JvmWildcard ScheduleItem>, Map<ScheduleGroup, @JvmWildcard List<@JvmWildcard ScheduleItem>>>
