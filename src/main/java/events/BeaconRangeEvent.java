package events;

/**
 * Posted on the event bus when the beacons in range, and so the venues around the user, change.
 */
public class BeaconRangeEvent {
}
