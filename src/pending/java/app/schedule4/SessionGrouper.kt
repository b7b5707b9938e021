package app.schedule4

import entries.NoKey
import entries.TimeKey
import io.reactivex.Observable
import io.reactivex.ObservableSource
import items.GroupKey
import schedule2.ScheduleItem
import app.sessions.ScheduleGrouper

/**
 * Compose operator that groups schedule items by key.
 *
 * By default the items are grouped by their start time; items without a start time share one group.
 */
open class SessionGrouper : ScheduleGrouper {

    override fun c(upstream: Observable<List<ScheduleItem>>):
            ObservableSource<Map<GroupKey, List<ScheduleItem>>> {


        return upstream.i0 { sessions ->

            sessions.groupBy(keySelector)

        }

    }

    /**
     * Subclasses can override this to group by another key.
     */
    protected open val keySelector: (ScheduleItem) -> GroupKey get() {

        return ItemKeySelector
    }

    private object ItemKeySelector : (ScheduleItem) -> GroupKey {

        override fun invoke(scheduleItem: ScheduleItem) : GroupKey {
            // Items without a start time all fall into the single NoKey group.
            return scheduleItem.startTime?.let { TimeKey(it) } ?: NoKey
        }

    }


}
