package maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

/**
 * A marker standing on a map.
 */
public class MapMarker {

    private final Marker marker;

    public MapMarker(Marker marker) {
        this.marker = marker;
    }

    public LatLng getPosition() {
        return marker.getPosition();
    }

    public String getTitle() {
        return marker.getTitle();
    }

    public void setTitle(String title) {
        marker.setTitle(title);
    }

    /** The marker's key (type, id and info, joined by "-"). */
    public String getSnippet() {
        return marker.getSnippet();
    }

    public void showInfoWindow() {
        marker.showInfoWindow();
    }

    public void hideInfoWindow() {
        marker.hideInfoWindow();
    }

    /** Shows a changed title in the info window, when the window is open. */
    public void refresh() {
        if (marker.isInfoWindowShown()) {
            marker.showInfoWindow();
        }
    }

    public void remove() {
        marker.remove();
    }
}
