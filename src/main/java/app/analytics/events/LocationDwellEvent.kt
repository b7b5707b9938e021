/*
 * Analytics event reporting how long a visit lasted.
 */
package app.analytics.events

import visits.BeaconLogEntry

class LocationDwellEvent(visit: BeaconLogEntry) : LocationEvent(visit) {
    override val name: String = "location_dwell.v1"
    /**
     * Inherited id and timestamp plus dwell_time.
     */
    override val properties: Map<String, Any> = super.properties.toMutableMap().apply {
        put("dwell_time", visit.dwellTime)
    }
}
