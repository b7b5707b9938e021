/*
 * Combines the schedule item stream with the filter manager's predicate stream and re-emits the
 * list whenever either one changes. Items that are Filterable and OptionFilterable but not
 * ScheduleItemVariant are kept. Kept items are wrapped in FilteredScheduleItemDelegate when the
 * predicate rejects them. All other items are dropped from the list.
 */
package app.schedule4

import app.filter3.FilterManager
import app.sessions.ExtendedItemConverter
import app.timerange.Filterable
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.rxkotlin.Observables
import app.filter3.OptionFilterable
import app.schedule5.ScheduleItemVariant
import schedule2.FilteredScheduleItemDelegate
import schedule2.ScheduleItem

/**
 * Keeps the [Filterable] and [OptionFilterable] items that are not [ScheduleItemVariant], marking the ones rejected
 * by the [FilterManager] predicate as filtered.
 *
 * @see ScheduleItem
 */
open class SessionFilterTransformer(sessionFiltersUseCase: FilterManager) : ExtendedItemConverter {
    protected open val sessionFiltersUseCase: FilterManager = sessionFiltersUseCase

    /**
     * Read from the filter manager's id on each access, not stored.
     */
    override val callbackUrl: String get() = sessionFiltersUseCase.getId()

    override fun apply(upstream: Observable<List<ScheduleItem>>): ObservableSource<List<ScheduleItem>> {
        // Nothing is emitted until both the item list and a first predicate have arrived; each
        // later predicate re-filters the last list.
        return Observables.combineLatest(upstream, sessionFiltersUseCase.predicateFlow())
                .map<List<ScheduleItem>> { (scheduleList, predicate) ->
                    scheduleList.mapNotNull<ScheduleItem, ScheduleItem> { source ->
                        if (source is Filterable && source is OptionFilterable && source !is ScheduleItemVariant) {
                            if (predicate(source)) source else FilteredScheduleItemDelegate(source)
                        } else {
                            null
                        }
                    }
                }
    }
}
