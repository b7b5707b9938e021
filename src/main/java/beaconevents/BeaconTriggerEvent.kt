package beaconevents

import app.beacon.BeaconAction

/**
 * Posted on the event bus when a beacon action fires.
 */
class BeaconTriggerEvent(val action: BeaconAction)
