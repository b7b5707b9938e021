package app.sessions

import com.pritelor.core.model.ObjectIdentifier
import io.reactivex.Observable
import schedule2.ExtraData

/**
 * Loads extra data (status, recommendations) of the schedule's items.
 */
interface SessionLoader {
    fun loadSessions(ids: List<ObjectIdentifier>): Observable<List<ExtraData>>
}
