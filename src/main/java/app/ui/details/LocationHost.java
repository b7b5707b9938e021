package app.ui.details;

import android.app.Activity;

import com.google.android.gms.maps.model.LatLng;

import mapview.MapController;

/**
 * Provides a map location and zoom, takes a marker listener, and attaches the map to an activity.
 */
public interface LocationHost {
    LatLng getLocation();

    float getZoom();

    void setMarkerListener(MapController controller);

    void attachMap(Activity activity);
}
