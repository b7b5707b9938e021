package visits

import app.beacon.BeaconAction
import app.beacon.GeofenceTransition
import app.beacon.Prioritized

/**
 * One transition of the device at a beacon or geofence, as the beacon service reports it: when it
 * happened, how long the device dwelt, and the geofence's push tag if it has one.
 */
data class BeaconLogEntry(
    val id: String,
    val deviceSerial: String,
    val transition: GeofenceTransition,
    val timestamp: Long,
    val dwellTime: Long = 0,
    val geofenceTag: String? = null,
    val priorityInfo: Prioritized? = null
) {
    /**
     * An action fires on the transition it names; a dwell only once the device stayed its minimum.
     */
    fun isTriggeredBy(action: BeaconAction): Boolean =
        action.triggerType == transition &&
            (transition != GeofenceTransition.DWELL || dwellTime >= action.minDwellTimeMillis)
}
