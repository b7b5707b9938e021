/*
 * Builds Location and LatLng values from nullable or textual coordinates. It returns null instead
 * of a value whenever an input is missing or unusable.
 */
package app.util;

import android.location.Location;

import app.config.MapDefaults;

import com.google.android.gms.maps.model.LatLng;

public final class LocationUtils {

    public static Location toLocation(Double latitude, Double longitude) {
        Location ret = null;

        if (latitude != null && longitude != null) {
            ret = new Location("");
            ret.setLatitude(latitude);
            ret.setLongitude(longitude);
        }

        return ret;
    }

    public static LatLng currentLatLng() {
        double lat = MapDefaults.getDefaultLatitude();
        double lng = MapDefaults.getDefaultLongitude();

        // A default of -1.0 in either coordinate yields null. Any other pair, including 0,0,
        // becomes a LatLng.
        return lat != -1.0d && lng != -1.0d ? new LatLng(lat, lng) : null;
    }

    /** The location of two coordinate strings, or null when either is missing or not a number. */
    public static Location parseLocation(String latitude, String longitude) {
        try {
            return toLocation(Double.valueOf(latitude), Double.valueOf(longitude));
        } catch (NullPointerException | NumberFormatException e) {
            return null;
        }
    }
}
