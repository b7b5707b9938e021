/*
 * Analytics event for entering a location, with only base visit properties.
 */
package app.analytics.events

import visits.BeaconLogEntry

class LocationEnteredEvent(visit: BeaconLogEntry) : LocationEvent(visit) {
    override val name: String = "location_entered.v1"
}
