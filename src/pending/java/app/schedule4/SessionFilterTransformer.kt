package app.schedule4

import app.filter3.FilterManager
import app.sessions.ExtendedItemConverter
import app.timerange.Filterable
import io.reactivex.Observable
import io.reactivex.ObservableSource
import schedule.view.Hidden
import schedule.view.Tagged
import schedule2.FilteredScheduleItemDelegate
import schedule2.ScheduleItem

/**
 * Keeps the [Filterable] and [Tagged] items that are not [Hidden], marking the ones rejected
 * by the [FilterManager] predicate as filtered.
 *
 * @see ScheduleItem
 */
open class SessionFilterTransformer(sessionFiltersUseCase: FilterManager) : ExtendedItemConverter {
    protected open val sessionFiltersUseCase: FilterManager

    init {
        this.sessionFiltersUseCase = sessionFiltersUseCase
    }

    override val callbackUrl: String get() = sessionFiltersUseCase.callbackUrl

    /**
     * Re-filters whenever either the schedule list or the filter predicate emits.
     */
    override fun apply(upstream: Observable<List<ScheduleItem>>): ObservableSource<List<ScheduleItem>> {
        return gt.d_2.a(upstream, sessionFiltersUseCase.filterPredicate)
                .i0<List<ScheduleItem>> { (scheduleList, predicate) ->
                    scheduleList.mapNotNull<ScheduleItem, ScheduleItem> { source ->
                        if (source is Filterable && source is Tagged && source !is Hidden) {
                            // A rejected item is wrapped, not removed, so it keeps its position in
                            // the list.
                            if (predicate(source)) source else FilteredScheduleItemDelegate(source)
                        } else {
                            null
                        }
                    }
                }
                .l(MutableList::class.java)
    }
}
