/*
 * Contract for reading session statuses by id as an Rx stream and for requesting a refresh.
 */
package feature.sessionstatus.data

import com.pritelor.core.model.ObjectIdentifier
import io.reactivex.Observable

interface SessionStatusRepository {

    fun getStatuses(sessionIds: List<ObjectIdentifier>): Observable<List<Pair<ObjectIdentifier, String>>>
    fun updateSessionStatuses()
}
