package beaconevents

import visits.BeaconLogEntry

/**
 * Posted on the event bus for each beacon or geofence transition the controller handles.
 */
class VisitEvent(val entry: BeaconLogEntry)
