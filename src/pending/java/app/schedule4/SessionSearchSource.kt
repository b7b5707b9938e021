package app.schedule4

import es.Observable
import schedule.model.FeaturedSession

interface SessionSearchSource {
    /**
     * Query may be null.
     */
    fun loadSessions(query: String?): Observable<List<FeaturedSession>>
}
