package app.beacon;

import app.beaconlog.BeaconLogEntry;

/**
 * Callback for beacon log entries.
 */
public interface BeaconActionListener {
    /**
     * Receives a beacon log entry.
     */
    void onChanged(BeaconLogEntry stateChange);
}
