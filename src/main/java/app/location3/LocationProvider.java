package app.location3;

import android.app.PendingIntent;
import android.content.Context;

import com.urbanairship.location.AirshipLocationManager;

/**
 * A source of location and geofence updates for the location object. Updates are delivered through
 * the pending intent passed at start. stopUpdates takes the intent to remove, so callers must keep
 * the same intent they started with. Check isAvailable before starting, and use getType to tell
 * providers apart.
 */
public interface LocationProvider {

    /**
     * Gets the provider type.
     *
     * @return The provider type.
     */
    int getType();

    /**
     * Starts listening for location updates.
     *
     * @param context The application context.
     * @param listener The Urban Airship location object.
     * @param intent The location update pending intent.
     */
    void startLocationUpdates(Context context, AirshipLocationManager listener, PendingIntent intent);

    /**
     * Starts listening for geofence updates.
     *
     * @param context The application context.
     * @param listener The Urban Airship location object.
     * @param intent The geofence update pending intent.
     */
    void startGeofenceUpdates(Context context, AirshipLocationManager listener, PendingIntent intent);

    /**
     * Stops location updates request.
     *
     * @param context The application context.
     * @param intent Pending intent to remove.
     */
    void stopUpdates(Context context, PendingIntent intent);

    /**
     * Checks if the provider is available.
     *
     * @param context The application context.
     * @return {@code true} if the provider is available.
     */
    boolean isAvailable(Context context);
}
