package mapview;

import android.view.View;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Tile;
import com.google.android.gms.maps.model.TileOverlayOptions;
import com.google.android.gms.maps.model.TileProvider;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import app.markers.MarkerOptionsBuilder;
import maps.MapMarker;

/**
 * The app's hold on a shown map: its camera, markers, tile overlays and the listeners of the
 * screens that show it.
 */
public class MapController {

    /** Told when the camera has settled after a move. */
    public interface CameraChangeListener {
        void onCameraChanged();
    }

    /** Told when the user taps a marker. */
    public interface MarkerSelectListener {
        void onMarkerSelected(MapMarker marker);
    }

    /** Told of the actions on a marker: a tap or long press on its info window, the end of a drag. */
    public interface MarkerActionListener {
        void onInfoWindowClick(MapMarker marker);

        void onMarkerLongClick(MapMarker marker);

        void onMarkerDragEnd(MapMarker marker);
    }

    /** Gives the views of a marker's info window: the whole window, or else its contents. */
    public interface InfoAdapter {
        View infoWindow(MapMarker marker);

        View infoContents(MapMarker marker);
    }

    /** Told of the place the user taps on the map. */
    public interface LocationListener {
        void onLocationSelected(LatLng location);
    }

    private final GoogleMap map;

    public MapController(GoogleMap map) {
        this.map = map;
    }

    public MapMarker addMarker(MarkerOptionsBuilder options) {
        MarkerOptions markerOptions = new MarkerOptions().position(options.getPosition()).title(options.getTitle())
                .snippet(options.getSnippet()).draggable(options.isDraggable());
        if (options.getIcon() != null) {
            markerOptions.icon(options.getIcon());
        }
        Marker marker = map.addMarker(markerOptions);
        marker.setTag(options.getTag());
        return new MapMarker(marker);
    }

    public void moveCamera(CameraUpdate update) {
        map.moveCamera(update);
    }

    public CameraPosition getCameraPosition() {
        return map.getCameraPosition();
    }

    public Projection getProjection() {
        return map.getProjection();
    }

    public float getMinZoomLevel() {
        return map.getMinZoomLevel();
    }

    public float getMaxZoomLevel() {
        return map.getMaxZoomLevel();
    }

    public void setMapType(int type) {
        map.setMapType(type);
    }

    @SuppressWarnings("MissingPermission")
    public void setMyLocationEnabled(boolean enabled) {
        map.setMyLocationEnabled(enabled);
    }

    public UiSettings getUiSettings() {
        return map.getUiSettings();
    }

    /**
     * Shows the tiles of an unzipped overlay folder, laid out as zoom/x/y.png; places without a
     * file show the map beneath.
     */
    public void addTileOverlay(String folder) {
        map.addTileOverlay(new TileOverlayOptions().tileProvider(new TileProvider() {
            @Override
            public Tile getTile(int x, int y, int zoom) {
                File file = new File(folder, zoom + File.separator + x + File.separator + y + ".png");
                if (!file.isFile()) {
                    return NO_TILE;
                }
                byte[] png = new byte[(int) file.length()];
                try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
                    in.readFully(png);
                    return new Tile(256, 256, png);
                } catch (IOException e) {
                    return NO_TILE;
                }
            }
        }));
    }

    public void setCameraChangeListener(CameraChangeListener listener) {
        map.setOnCameraIdleListener(listener::onCameraChanged);
    }

    public void setMarkerSelectListener(MarkerSelectListener listener) {
        // false keeps the map's own handling: the camera centres and the info window opens.
        map.setOnMarkerClickListener(marker -> {
            listener.onMarkerSelected(new MapMarker(marker));
            return false;
        });
    }

    public void setMarkerActionListener(MarkerActionListener listener) {
        map.setOnInfoWindowClickListener(marker -> listener.onInfoWindowClick(new MapMarker(marker)));
        map.setOnInfoWindowLongClickListener(marker -> listener.onMarkerLongClick(new MapMarker(marker)));
        map.setOnMarkerDragListener(new GoogleMap.OnMarkerDragListener() {
            @Override
            public void onMarkerDragStart(Marker marker) {
            }

            @Override
            public void onMarkerDrag(Marker marker) {
            }

            @Override
            public void onMarkerDragEnd(Marker marker) {
                listener.onMarkerDragEnd(new MapMarker(marker));
            }
        });
    }

    public void setInfoWindowAdapter(InfoAdapter adapter) {
        map.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
            @Override
            public View getInfoWindow(Marker marker) {
                return adapter.infoWindow(new MapMarker(marker));
            }

            @Override
            public View getInfoContents(Marker marker) {
                return adapter.infoContents(new MapMarker(marker));
            }
        });
    }

    public void setLocationListener(LocationListener listener) {
        map.setOnMapClickListener(listener::onLocationSelected);
    }

    /** Drops the markers, overlays and listeners, when the screen is gone. */
    public void destroy() {
        map.clear();
        map.setOnCameraIdleListener(null);
        map.setOnMarkerClickListener(null);
        map.setOnInfoWindowClickListener(null);
        map.setOnInfoWindowLongClickListener(null);
        map.setOnMarkerDragListener(null);
        map.setOnMapClickListener(null);
    }
}
