package app.schedule4

import app.schedule5.EmptyMarker
import entries.TimeKey
import io.reactivex.Observable
import io.reactivex.ObservableSource
import schedule2.ScheduleGroup
import schedule2.ScheduleItem
import app.sessions.ScheduleGrouper

/**
 * Compose operator that groups schedule items by key.
 *
 * By default the items are grouped by their day; items without a day share one group.
 */
open class SessionGrouper : ScheduleGrouper {

    override fun apply(upstream: Observable<List<ScheduleItem>>):
            ObservableSource<Map<ScheduleGroup, List<ScheduleItem>>> {


        return upstream.map { sessions ->

            sessions.groupBy(keySelector)

        }

    }

    /**
     * Subclasses can override this to group by another key.
     */
    protected open val keySelector: (ScheduleItem) -> ScheduleGroup get() {

        return ItemKeySelector
    }

    private object ItemKeySelector : (ScheduleItem) -> ScheduleGroup {

        override fun invoke(scheduleItem: ScheduleItem) : ScheduleGroup {
            // Items without a start time all fall into the single EmptyMarker group.
            return scheduleItem.day?.let { TimeKey(it) } ?: EmptyMarker
        }

    }


}
