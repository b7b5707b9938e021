/*
 * Decides whether an event needs a newer app by comparing its parsed minimumAppVersion with the
 * installed minVersion.
 */
package app.event

import app.clusterapi.EventDTO
import app.util.AppLog

class DefaultAppUpgradeUseCase(private val minVersion: Int) : AppUpgradeUseCase {

    companion object {
        private const val TAG = "DefaultAppUpgradeUseCase"
    }

    override fun isUpgradeRequired(eventDTO: EventDTO): Boolean {
        var eventMinVersion = 0
        eventDTO.minimumAppVersion?.let {
            if (it.isNotEmpty()) {
                try {
                    eventMinVersion = it.toInt()
                } catch (e: NumberFormatException) {
                    AppLog.verboseWithError(TAG, "Can't parse app version.", e)
                }
            }
        }
        // A null, empty or unparsable version stays 0 and never forces an upgrade; for example,
        // "12" against minVersion 10 returns true.
        return eventMinVersion > 0 && eventMinVersion > minVersion
    }
}
