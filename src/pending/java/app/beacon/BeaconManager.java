package app.beacon;

import es.h_2;

import app.beaconlog.BeaconLogEntry;

/**
 * Source of beacon state and the stream of beacon log entries.
 */
public interface BeaconManager {

    boolean isEnabled();

    boolean isPermitted();

    boolean isSupported();

    boolean isRunning();

    void start();

    h_2<BeaconLogEntry> getEvents();
}
