package app.filter5

import app.filter3.TemporalFilter
import app.semantics.Semantics
import es.r_2
import java.time.ZoneId
import schedule2.NamedScheduleItem

/**
 * Temporal filter for session lists.
 */

class SessionTemporalFilter(
    semantics: Semantics,
    temporalFilterableSource: r_2<List<NamedScheduleItem>>,
    filterZoneId: ZoneId,
) : TemporalFilter(
    semantics.temporalFilterTitle(),
    temporalFilterableSource.l(List::class.java),
    filterZoneId,
) {
    /**
     * NAME is the key under which values for this filter are stored and set.
     */
    override fun getName() = NAME

    companion object {
        const val NAME = "SessionTemporalFilter"
    }
}
