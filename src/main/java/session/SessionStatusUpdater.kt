/*
 * Forwards a request to refresh all session statuses to the repository.
 */
package session

import feature.sessionstatus.data.SessionStatusRepository

internal class SessionStatusUpdater(private val sessionStatusRepository: SessionStatusRepository) {

    fun updateSessionStatus() {
        sessionStatusRepository.updateSessionStatuses()
    }
}
