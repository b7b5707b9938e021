package app.sessions

import com.pritelor.core.model.ObjectIdentifier
import io.reactivex.Observable
import schedule2.ScheduleRecommendation

/**
 * Loads the recommendations of the schedule's items.
 */
interface SessionItemFetcher {
    fun loadItems(ids: List<ObjectIdentifier>): Observable<List<ScheduleRecommendation>>
}
