/*
 * Controls the beacon subsystem's lifecycle and capability checks, and exposes its log entries as
 * a Flowable stream.
 */
package app.beacon;

import io.reactivex.Flowable;

import visits.BeaconLogEntry;

public interface BeaconManager {

    boolean isEnabled();

    boolean isPermitted();

    boolean isSupported();

    boolean isRunning();

    void start();

    void stop();

    Flowable<BeaconLogEntry> getEvents();
}
