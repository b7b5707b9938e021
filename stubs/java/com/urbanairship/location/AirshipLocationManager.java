package com.urbanairship.location;

/**
 * Stand-in for Airship's location manager: whether location updates are on, and with what
 * options. No location is read here (location fixes are stand-ins too).
 */
public class AirshipLocationManager {

    private static final AirshipLocationManager shared = new AirshipLocationManager();

    private volatile boolean locationUpdatesEnabled;
    private volatile LocationRequestOptions locationRequestOptions = new LocationRequestOptions.Builder().build();

    public static AirshipLocationManager shared() {
        return shared;
    }

    public boolean isLocationUpdatesEnabled() {
        return locationUpdatesEnabled;
    }

    public void setLocationUpdatesEnabled(boolean enabled) {
        locationUpdatesEnabled = enabled;
    }

    public LocationRequestOptions getLocationRequestOptions() {
        return locationRequestOptions;
    }

    public void setLocationRequestOptions(LocationRequestOptions options) {
        locationRequestOptions = options;
    }
}
