/*
 * Base for location analytics events; subclasses supply the name and may extend these properties.
 */
package app.analytics.events

import app.analytics2.Event
import visits.BeaconLogEntry

abstract class LocationEvent(visit: BeaconLogEntry) : Event {
    override val properties: Map<String, Any> = mapOf(
        "id" to visit.id,
        "timestamp" to visit.timestamp
    )
}
