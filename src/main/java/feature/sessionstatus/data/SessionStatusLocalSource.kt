/*
 * Storage that the repository writes fetched sessions to and reads id/status pairs from; both
 * calls suspend.
 */
package feature.sessionstatus.data

import com.pritelor.core.model.ObjectIdentifier
import schedule.model.Session

interface SessionStatusLocalSource {
    suspend fun saveSessions(sessions: List<Session>)
    suspend fun loadStatuses(ids: List<ObjectIdentifier>): List<Pair<ObjectIdentifier, String>>
}
