package geo;

import app.markers.MarkerOptionsBuilder;
import app.ui.details.ItemCallback;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import mapview.MapController;

/**
 * Puts the markers that a map loader finds on the map, and tells the screen once the loader is
 * done.
 */
public class LocationCallback implements ItemCallback {

    private final MapController mapController;
    private final Function0<Unit> onReady;

    public LocationCallback(MapController mapController, Function0<Unit> onReady) {
        this.mapController = mapController;
        this.onReady = onReady;
    }

    @Override
    public void onItem(MarkerOptionsBuilder builder, long id) {
        mapController.addMarker(builder);
    }

    @Override
    public void onDone() {
        onReady.invoke();
    }
}
