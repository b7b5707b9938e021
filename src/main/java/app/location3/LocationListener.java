package app.location3;

import android.location.Location;

/**
 * Callback that receives each new location as it changes.
 */
public interface LocationListener {

    /**
     * Called when the location has changed.
     *
     * @param location The new location.
     */
    void onLocationChanged(Location location);
}
