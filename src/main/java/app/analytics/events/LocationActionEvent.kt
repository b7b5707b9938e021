/*
 * Analytics event recording a beacon action taken during a visit.
 */
package app.analytics.events

import app.beacon.BeaconAction
import visits.BeaconLogEntry

class LocationActionEvent(visit: BeaconLogEntry, action: BeaconAction) : LocationEvent(visit) {
    override val name: String = "location_action.v1"
    /**
     * Copies the inherited id and timestamp, then adds action_id.
     */
    override val properties: Map<String, Any> = super.properties.toMutableMap().apply {
        put("action_id", action.serial)
    }
}
