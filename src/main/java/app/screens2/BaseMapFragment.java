/*
 * Shows venues as pins on a map and gives subclasses zoom limits and a region picker. On each
 * resume ensureHostFragment adds a MapHostFragment. Its onReady hands over a controller, and
 * setupMap then registers this fragment as camera, marker and info window listener. Venue ids
 * arrive from a cursor or a list and are read and synced on BackgroundExecutor, while each marker
 * is created or removed on the UI thread. The markers cache, keyed by venue id, is also the lock
 * for selectedMarkerId, and onDestroyView clears it together with the controller.
 */
package app.screens2;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import maps.MapMarker;
import maps.MarkerIcons;
import app.markers.MarkerOptionsBuilder;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.selbero.azimov.model.MarkerObject;
import com.selbero.azimov.model.PreferencesStore;
import com.selbero.azimov.model.Venue;
import com.selbero.azimov.model.VenueCategory;

import app.config.AppConfig;
import app.config.MapDefaults;
import app.res2.LayoutRes;
import app.res2.ResIdsSecond;
import app.res2.ResourceIds;
import app.sync.BackgroundExecutor;
import app.util.AppUtil;
import app.util.ImageLoader;

import app.ui.map.MapHostFragment;
import app.ui.map.MapUtils;

import mapregion.MapRegion;

import adapters.MarkerInfoAdapter;

import java.util.ArrayList;
import java.util.List;

import androidx.collection.LongSparseArray;

import com.google.android.gms.maps.CameraUpdateFactory;
import mapview.MapController;

/**
 * A fragment that implements the basic functionality of various map based screens.
 */
public abstract class BaseMapFragment
        extends BaseDialogFragment
        implements MapController.CameraChangeListener,
                   MapController.MarkerSelectListener,
                   MapController.MarkerActionListener,
                   MapHostFragment.OnReadyListener {

    /**
     * Markers on the map, keyed by venue id. The map is both a cache that stops duplicate pins and
     * the lock guarding selectedMarkerId, since background and UI threads both touch them.
     */
    private final LongSparseArray<MapMarker> markers = new LongSparseArray<>();
    /**
     * Null until the host fragment hands one over through onReady, and null again after
     * onDestroyView; marker creation is skipped while it is null.
     */
    protected MapController mapController;
    /**
     * Venue id of the marker whose info window is open, or -1 when none is.
     */
    private long selectedMarkerId = -1;
    /**
     * Builds the options on the calling thread and leaves only the map call to the UI thread. A
     * null image falls back to the default icon, and the snippet carries the venue tag that marker
     * taps are later parsed from.
     */
    private void addMarker(LatLng latLng, String title, long venueId, Bitmap image) {
        MarkerOptionsBuilder options = new MarkerOptionsBuilder().setPosition(latLng).setTitle(title).setSnippet(buildMarkerTag(venueId));
        if (image != null) {
            options.setIcon(MarkerIcons.fromBitmap(image));
        } else {
            options.setIcon(MarkerIcons.defaultMarker());
        }
        AppUtil.runOnUiThread(() -> {
            createMarker(venueId, options);
        });
    }
    private void removeMarker(long venueId) {
        MapMarker marker;
        // Only the lookup is locked; the map removal and the cache removal happen later on the UI
        // thread in removeMarkerFromMap.
        synchronized (markers) {
            marker = markers.get(venueId);
        }
        if (marker != null) {
            AppUtil.runOnUiThread(() -> {
                removeMarkerFromMap(marker, venueId);
            });
        }
    }
    private void showMarker(LatLng latLng, String title, long venueId, Bitmap image) {
        // cacheMarker keeps an existing marker for a venue id and ignores new options. Without a
        // bounding box the old marker is therefore removed first, so the new icon and position
        // take effect; with it enabled, a venue already shown keeps its marker.
        if (!AppConfig.isMapBoundingBoxEnabled()) {
            removeMarker(venueId);
        }
        addMarker(latLng, title, venueId, image);
    }
    /**
     * Does nothing once a controller is set or a host fragment already sits in the container.
     * Without OpenGL ES 2 support no host is added, so onReady never fires and the map
     * stays empty.
     */
    private void ensureHostFragment() {
        if (mapController != null) {
            return;
        }
        if (AppUtil.supportsOpenGlEs2(getActivity())) {
            FragmentManager fragmentManager = getChildFragmentManager();
            Fragment fragmentRef = fragmentManager.findFragmentById(ResourceIds.map_container);
            if (fragmentRef instanceof MapHostFragment) {
                return;
            }
            MapHostFragment mapHostFragment = new MapHostFragment();
            mapHostFragment.setOnReadyListener(this);
            getChildFragmentManager()
                    .beginTransaction()
                    .add(ResourceIds.map_container, mapHostFragment)
                    .commit();
        }
    }
    private void deselectMarker() {
        // deselect any selected marker
        synchronized (markers) {
            if (selectedMarkerId != -1) {
                MapMarker marker = markers.get(selectedMarkerId);
                if (marker != null) {
                    AppUtil.runOnUiThread(marker::hideInfoWindow);
                }
                selectedMarkerId = -1;
            }
        }
    }
    /**
     * Creates a marker only if the venue has none cached and a controller exists. Repeated syncs
     * of the same id add nothing, and calls after onDestroyView are dropped.
     */
    private void cacheMarker(long venueId, MarkerOptionsBuilder options) {
        synchronized (markers) {
            MapMarker marker = markers.get(venueId);
            if (marker == null && mapController != null) {
                marker = mapController.addMarker(options);
                markers.put(venueId, marker);
            }
        }
    }
    /**
     * A failed image load leaves the venue without a marker, unlike the no-url case in
     * addVenueMarker, which uses the default bitmap.
     */
    private void addMarkerWhenIconLoaded(LatLng latLng, String title, long venueId, Bitmap image) {
        if (image != null) {
            showMarker(latLng, title, venueId, image);
        }
    }
    /**
     * A null controller is stored without setting up the map.
     */
    private void setController(MapController controller) {
        mapController = controller;
        if (controller != null) {
            onControllerReady();
        }
    }
    private void onVenueIdsLoaded(List venueIds) {
        loadVenues(venueIds);
    }
    /**
     * Runs on BackgroundExecutor and keeps only rows whose position is below
     * AppConfig.getMapMaxPins(): with a limit of 50, rows 0 to 49 are kept and the rest skipped.
     * Any exception while reading drops the whole load.
     */
    private void readVenueIds(Cursor venueIds) {
        List ids = new ArrayList();
        try {
            while (venueIds.moveToNext()) {
                if (venueIds.getPosition() < AppConfig.getMapMaxPins()) {
                    ids.add(Long.valueOf(venueIds.getLong(0)));
                }
            }
            // Rewinds the cursor so its owner can read it again from the start.
            venueIds.moveToPosition(-1);
        } catch (Exception ex) {
            return;
        }
        // Results go to the UI thread only while the fragment is attached.
        if (getActivity() != null) {
            AppUtil.runOnUiThread(() -> {
                onVenueIdsLoaded(ids);
            });
        }
    }
    /**
     * Runs on BackgroundExecutor through loadVenues. Example: with cached markers for 1, 2 and 3
     * and ids [2, 3, 4], a marker for 4 is requested and appears once its icon loads, and 1 is
     * removed; 2 and 3 stay unless showMarker replaces them.
     */
    private void syncVenueMarkers(List venueIds) {
        // add markers for all venues
        for (Long venueId : (List<Long>) venueIds) {
            if (venueId != null) {
                Venue venue = new Venue(venueId);
                // Ids with no stored venue serial get no marker, and any marker they had is
                // removed only if the id is missing from the list.
                if (venue.hasSerial()) {
                    addVenueMarker(venue);
                }
            }
        }
        // remove old markers
        ArrayList removeIds = new ArrayList();
        // Ids are collected under the lock and removed afterwards, because removeMarker takes the
        // lock itself and posts the map work.
        synchronized (markers) {
            for (int i = 0; i < markers.size(); i++) {
                long markerId = markers.keyAt(i);
                if (!venueIds.contains(markerId)) {
                    removeIds.add(Long.valueOf(markerId));
                }
            }
        }
        for (Long removeId : (ArrayList<Long>) removeIds) {
            // remove the marker
            removeMarker(removeId.longValue());
        }

        // The selection is cleared after each sync, since its marker may just have been removed.
        deselectMarker();
    }
    private void createMarker(long venueId, MarkerOptionsBuilder options) {
        cacheMarker(venueId, options);
    }
    /**
     * Must run on the UI thread, because marker.remove changes the map.
     */
    private void removeMarkerFromMap(MapMarker marker, long venueId) {
        marker.remove();
        synchronized (markers) {
            markers.remove(venueId);
        }
    }
    /**
     * Example: venue 42 gives "VENUE-42- ". MapUtils.getMarkerObject reads the marker's snippet back,
     * so this format has to stay in step with what it parses.
     */
    private String buildMarkerTag(long venueId) {
        return MarkerObject.MarkerType.VENUE.name() + "-" + venueId + "- ";
    }
    /**
     * Limits come from preferences keyed by getStorageId and default to the controller's own
     * range. Example: with min 10 and max 18, zoom 8 moves to 10 and zoom 20 moves to 18; a stored
     * min above the max disables the upper bound. Within range the camera is still moved, to the
     * same target and zoom. Needs a non-null controller.
     */
    protected void clampZoom(CameraPosition cameraPosition) {
        float savedZoomMin = PreferencesStore.getDefaultPreferences().getFloat("PREF_SAVED_ZOOM_MIN" + getStorageId(), mapController.getMinZoomLevel());
        float savedZoomMax = PreferencesStore.getDefaultPreferences().getFloat("PREF_SAVED_ZOOM_MAX" + getStorageId(), mapController.getMaxZoomLevel());
        float zoom = cameraPosition.zoom;
        if (zoom < savedZoomMin) {
            // clamp to min zoom
            mapController.moveCamera(CameraUpdateFactory.newLatLngZoom(cameraPosition.target, savedZoomMin));
        } else if (zoom > savedZoomMax && savedZoomMin <= savedZoomMax) {
            // clamp to max zoom
            mapController.moveCamera(CameraUpdateFactory.newLatLngZoom(cameraPosition.target, savedZoomMax));
        } else {
            mapController.moveCamera(CameraUpdateFactory.newLatLngZoom(cameraPosition.target, zoom));
        }
    }
    protected abstract void applyMapStyle(MapRegion region);
    public void onControllerReady() {
        setupMap();
    }
    /**
     * Starts the chain of background cursor read, onVenueIdsLoaded on the UI thread, then
     * syncVenueMarkers in the background; a null cursor is ignored.
     */
    protected void loadVenuesFromCursor(Cursor venueIds) {
        // Load all the venues for the map plan in the background
        if (venueIds == null) {
            return;
        }
        BackgroundExecutor.getInstance().execute(() -> {
            readVenueIds(venueIds);
        });
    }
    @Override
    public void onCameraChanged() {
        // Called on every camera change once setupMap has registered this listener.
        clampZoom(mapController.getCameraPosition());
    }
    protected void loadVenues(List<Long> venueIds) {
        if (venueIds == null) {
            return;
        }
        // Load all the venues for the map plan in the background
        BackgroundExecutor.getInstance().execute(() -> {
            syncVenueMarkers(venueIds);
        });
    }
    /**
     * Written under the markers lock, the same one deselectMarker uses to read and reset it.
     */
    protected void setSelectedMarkerId(long selectedMarkerId) {
        synchronized (markers) {
            this.selectedMarkerId = selectedMarkerId;
        }
    }
    protected void setupMap() {
        // The root goes to the info window adapter only if it is a ViewGroup; otherwise the
        // adapter gets null.
        View root = getView();
        ViewGroup grp = null;
        if (root instanceof ViewGroup) {
            grp = (ViewGroup) root;
            grp.requestTransparentRegion(root);
        }

        // The map type is 2 when AppConfig asks for satellite view, otherwise 1.
        int type = 1;
        if (AppConfig.isSatelliteMapView()) {
            type = 2;
        }
        mapController.setMapType(type);
        mapController.setCameraChangeListener(this);
        mapController.setMarkerSelectListener(this);
        mapController.setInfoWindowAdapter(new MarkerInfoAdapter(grp));
        mapController.setMarkerActionListener(this);
    }
    @Override
    public void onReady() {
        // The host in the container, whether added by ensureHostFragment or restored, delivers the
        // controller asynchronously to setController, which runs setupMap.
        Fragment fragmentWithTag = getChildFragmentManager()
                .findFragmentById(ResourceIds.map_container);
        if (fragmentWithTag instanceof MapHostFragment) {
            ((MapHostFragment) fragmentWithTag)
                    .getMapControllerAsync(controller -> setController(controller));
        }
    }
    /**
     * A host restored with this fragment lost its listener, and ensureHostFragment finds it and
     * adds none; it is given the listener as it attaches, before it tells it is ready.
     */
    @Override
    public void onAttachFragment(Fragment childFragment) {
        super.onAttachFragment(childFragment);
        if (childFragment instanceof MapHostFragment) {
            ((MapHostFragment) childFragment).setOnReadyListener(this);
        }
    }
    protected abstract void refreshVenues();

    /** Tiles url of the region now shown; tile progress reports for other urls are ignored. */
    protected String currentSelection;
    protected final io.reactivex.disposables.CompositeDisposable disposables = new io.reactivex.disposables.CompositeDisposable();
    protected final RegionRepository regionRepository = new RegionRepository();

    /** The map region store (RxJava 3) seen through RxJava 2, for the fragments' subscriptions. */
    protected static class RegionRepository {
        /**
         * Reads the region for a serial from the map store of ProductCore's MapModule and turns
         * its stream into an RxJava 2 Single through its Flowable.
         */
        public io.reactivex.Single<MapRegion> loadRegion(long serial) {
            return io.reactivex.Single.fromPublisher(com.pritelor.core.model.ProductCore.getInstance()
                    .getFeature(map.feature.MapModule.class).getMapStore().observeMapRegionForSerial(serial).toFlowable());
        }
    }

    /**
     * Persists the serial as the chosen region and records its tiles url as currentSelection.
     */
    protected void selectRegionById(String tilesUrl, long serial) {
        com.selbero.azimov.model.MapRegion.saveMapRegionSerial(serial);
        currentSelection = tilesUrl;
    }

    /** Lets the user pick another map region; the map then shows the chosen one. */
    protected void showSettingsDialog() {
        // A null cursor or a detached fragment shows no dialog. Rows are labelled by the name
        // column, column 0 holds the serial, and the cursor is closed when the dialog is
        // dismissed.
        android.database.Cursor regions = com.selbero.azimov.model.MapRegion.getMapRegionsCursor();
        if (regions == null || getActivity() == null) return;
        new androidx.appcompat.app.AlertDialog.Builder(requireActivity())
                .setCursor(regions, (dialog, which) -> {
                    regions.moveToPosition(which);
                    long serial = regions.getLong(0);
                    selectRegionById(com.selbero.azimov.model.MapRegion.getTilesUrl(serial), serial);
                    refreshMap();
                }, "name")
                .setOnDismissListener(dialog -> regions.close())
                .show();
    }

    protected void setupBottomBar() {
    }

    /**
     * Delegates to the subclass's refreshVenues, which decides which ids are loaded.
     */
    public void refreshMap() {
        refreshVenues();
    }

    /** Redraws the venues once the filter changes; a subclass subscribes it to the bus. */
    public void onVenueFilterUpdated(VenueFilterEvent redrawEvent) {
        refreshMap();
    }
    @Override
    public void onMarkerSelected(MapMarker marker) {
        // handle the marker selected event
        MarkerObject mobj = MapUtils.parsePinKey(marker);
        if (mobj != null) {
            if (mobj.getMarkerType() == MarkerObject.MarkerType.VENUE) {
                long venueId = mobj.getMarkerSerial();
                Venue venue = new Venue(venueId);
                venue.submitLoad();
            } else if (mobj.getMarkerType() == MarkerObject.MarkerType.USER_PIN) {
                // get the marker serial
                long markerSerial = mobj.getMarkerSerial();
                MapUtils.showPinMenu(requireActivity(), marker, markerSerial, mapController);
            }
        }
    }
    /**
     * Does nothing for an absent or finishing activity, or for a venue with no location or an
     * empty name. The pin image url falls back from the venue to its category. With a url the
     * bitmap is loaded asynchronously; without one the bundled default marker is decoded.
     */
    protected void addVenueMarker(Venue venue) {
        // add a marker at a venue location
        Activity host = getActivity();
        if (host != null && !host.isFinishing()) {
            LatLng latLng = venue.getLatLng();
            String title = venue.name();
            if (latLng != null && !TextUtils.isEmpty(title)) {
                long venueId = venue.getSerial();
                String url = venue.getPinPictureUrl();

                if (TextUtils.isEmpty(url)) {
                    VenueCategory venueCategory = new VenueCategory(venue.getVenueCategoryRef());
                    url = venueCategory.getPinPictureUrl();
                }

                if (AppUtil.hasText(url)) {
                    // load marker image at url
                    ImageLoader.loadBitmap(url, image -> {
                        addMarkerWhenIconLoaded(latLng, title, venueId, image);
                    });
                } else {
                    Context  context = getContext();
                    if (context != null){
                        // no icon - use the default bitmap
                        showMarker(latLng, title, venueId, BitmapFactory.decodeResource(context.getResources(), ResIdsSecond.default_marker));
                    }
                }
            }
        }
    }
    protected abstract long getStorageId();
    protected double defaultLatitude() {
        return MapDefaults.getLatitude();
    }
    protected double defaultLongitude() {
        return MapDefaults.getLongitude();
    }
    /**
     * Subclasses may override the starting camera; 15 is the default zoom.
     */
    protected float defaultZoom() {
        return 15f;
    }
    @Override
    public void onInfoWindowClick(MapMarker marker) {
    }
    @Override
    public void onMarkerLongClick(MapMarker marker) {
    }
    @Override
    public void onMarkerDragEnd(MapMarker marker) {
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(LayoutRes.fragment_map, container, false);
    }

    /**
     * The controller is destroyed and the reference cleared, together with the cached markers,
     * so ensureHostFragment does not return early on a stale controller after the view is
     * recreated.
     */
    @Override
    public void onDestroyView() {
        // clear cancels the subscriptions but keeps the container usable for the next view.
        disposables.clear();
        if (mapController != null) {
            mapController.destroy();
            mapController = null;
        }
        synchronized (markers) {
            markers.clear();
        }
        super.onDestroyView();
    }
    @Override
    public void onResume() {
        // Each resume checks for the host, so a map lost with the view is recreated here.
        super.onResume();
        onMapVisible();
    }
    protected void onMapVisible() {
        ensureHostFragment();
    }
}
