/*
 * Loads featured sessions matching a query string as an Observable.
 */
package app.schedule4

import io.reactivex.Observable
import schedule.model.FeaturedSession

interface SessionSearchSource {
    fun loadSessions(query: String): Observable<List<FeaturedSession>>
}
