/*
 * Analytics event for leaving a location, with only base visit properties.
 */
package app.analytics.events

import visits.BeaconLogEntry

class LocationExitedEvent(visit: BeaconLogEntry) : LocationEvent(visit) {
    override val name: String = "location_exited.v1"
}
