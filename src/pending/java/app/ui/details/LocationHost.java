package app.ui.details;

import android.app.Activity;

import com.google.android.gms.maps.model.LatLng;

import app.maps.MapController;

/**
 * Map location, zoom and marker wiring.
 */
public interface LocationHost {
    LatLng getLocation();

    float getZoom();

    void setMarkerListener(MapController controller);

    void attachMap(Activity activity);
}
