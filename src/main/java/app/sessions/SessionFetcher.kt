package app.sessions

import io.reactivex.Observable
import schedule2.NamedScheduleItem

/**
 * Fetches the schedule's items, sorted.
 */
interface SessionFetcher {
    fun fetchSessions(): Observable<List<NamedScheduleItem>>
}
