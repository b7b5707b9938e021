package app.markers;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

/**
 * What a map marker is made of, gathered before the map controller adds it (MapController
 * addMarker): where it stands, its title and snippet, its icon, whether the user may drag it, and
 * the tag the app finds it by. Both spellings that the map screens use set the same values.
 */
public class MarkerOptionsBuilder {

    private LatLng position;
    private String title;
    private String snippet;
    private BitmapDescriptor icon;
    private boolean draggable;
    private Object tag;

    public MarkerOptionsBuilder position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptionsBuilder setPosition(LatLng position) {
        return position(position);
    }

    public MarkerOptionsBuilder title(String title) {
        this.title = title;
        return this;
    }

    public MarkerOptionsBuilder setTitle(String title) {
        return title(title);
    }

    public MarkerOptionsBuilder setSnippet(String snippet) {
        this.snippet = snippet;
        return this;
    }

    public MarkerOptionsBuilder icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    public MarkerOptionsBuilder setIcon(BitmapDescriptor icon) {
        return icon(icon);
    }

    public MarkerOptionsBuilder setDraggable(boolean draggable) {
        this.draggable = draggable;
        return this;
    }

    public MarkerOptionsBuilder tag(Object tag) {
        this.tag = tag;
        return this;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    public boolean isDraggable() {
        return draggable;
    }

    public Object getTag() {
        return tag;
    }

    /** The play-services options of these values (MapController.addMarker); the tag stays here. */
    public MarkerOptions build() {
        MarkerOptions options = new MarkerOptions().position(position).title(title).snippet(snippet).draggable(draggable);
        return icon == null ? options : options.icon(icon);
    }
}
