package app.sessions2

import io.reactivex.Observable
import session.SessionData

interface SessionLoader {
    /**
     * All arguments, including timestamps and the flag, are passed as strings.
     */
    fun load(includeMyAgenda: String, startTimestamp: String, endTimestamp: String, filterParams: String): Observable<SessionData>
}
