package app.schedule4

import io.reactivex.Observable
import schedule2.NamedScheduleItem

/** Provider for session schedule items. */
interface SessionSource {
    /**
     * Stream of named schedule items; each emission is a full list.
     */
    val sessions: Observable<List<NamedScheduleItem>>
}
