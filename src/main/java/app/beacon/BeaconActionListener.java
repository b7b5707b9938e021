package app.beacon;

import visits.BeaconLogEntry;

/**
 * Callback for beacon log entries.
 */
public interface BeaconActionListener {
    /**
     * Receives a beacon log entry.
     */
    void onChanged(BeaconLogEntry stateChange);
}
