package app.markers;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

/**
 * The options of a marker to be added to a map: where it stands, its title, the snippet that
 * carries the marker's key, its icon and whether the user may drag it.
 */
public class MarkerOptionsBuilder {

    private final MarkerOptions options = new MarkerOptions();

    public MarkerOptionsBuilder setPosition(LatLng position) {
        options.position(position);
        return this;
    }

    public MarkerOptionsBuilder setTitle(String title) {
        options.title(title);
        return this;
    }

    public MarkerOptionsBuilder setSnippet(String snippet) {
        options.snippet(snippet);
        return this;
    }

    public MarkerOptionsBuilder setDraggable(boolean draggable) {
        options.draggable(draggable);
        return this;
    }

    public MarkerOptionsBuilder setIcon(BitmapDescriptor icon) {
        options.icon(icon);
        return this;
    }

    /** The map library's options. */
    public MarkerOptions build() {
        return options;
    }
}
