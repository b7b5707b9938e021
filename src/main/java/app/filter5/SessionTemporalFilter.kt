/*
 * Temporal filter whose time options come from a stream of named schedule items, judged in the
 * given zone. The item lists are cast unchecked to TimeSpan lists, which relies on each item being
 * a TimeSpan.
 */
package app.filter5

import app.filter3.TemporalFilter
import app.semantics.Semantics
import io.reactivex.Observable
import java.time.ZoneId
import app.timerange.TimeSpan
import schedule2.NamedScheduleItem

/**
 * Temporal filter for session lists.
 */

class SessionTemporalFilter(
    semantics: Semantics,
    temporalFilterableSource: Observable<List<NamedScheduleItem>>,
    filterZoneId: ZoneId,
) : TemporalFilter(
    semantics.filtersTemporalTitle,
    temporalFilterableSource.cast(List::class.java) as Observable<List<TimeSpan>>,
    filterZoneId,
) {
    override val name = NAME

    companion object {
        /**
         * Key that identifies this filter among the group's filters.
         */
        const val NAME = "SessionTemporalFilter"
    }
}
