/*
 * Supplies a venue map with its centre, zoom, tile overlay and markers for a venue and its
 * sub-venues. attachMap starts two loaders: one reads the venue's map region for location and zoom
 * and then signals the callback done; the other lists sub-venues, whose markers go to the
 * callback, some only after their pin photo downloads. setMarkerListener separately downloads the
 * venue's tiles and adds them as an overlay. Without a starting venue that has a serial, attachMap
 * and setMarkerListener do nothing.
 */
package app.controller;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import app.config.AppConfig;
import app.ui.map.MapUtils;
import mapview.MapController;
import maps.MarkerIcons;
import app.markers.MarkerOptionsBuilder;
import app.res2.ResIdsSecond;
import app.sync.MapTileDownloader;
import app.ui.details.ItemCallback;
import app.ui.details.LocationHost;
import app.util.AppUtil;
import app.util.ImageLoader;
import app.util.MapOverlays;
import app.util.SqlCursorLoader;
import app.util.SqlQuery;

import com.google.android.gms.maps.model.LatLng;
import com.selbero.azimov.Controller;
import com.selbero.azimov.model.DatabaseAccess;
import com.selbero.azimov.model.MapRegion;
import com.selbero.azimov.model.MarkerObject;
import com.selbero.azimov.model.Venue;
import com.selbero.azimov.model.VenueCategory;

import java.util.ArrayList;
import java.util.List;

public class VenueMapLoader
        implements LocationHost, LoaderManager.LoaderCallbacks<Cursor> {
    /**
     * Distinct loader ids; onCreateLoader and onLoadFinished dispatch on them.
     */
    private static final int LOADER_VENUE_LOCATION = 1235233;
    private static final int LOADER_VENUES = 1235234;
    private final Context context;
    private final ItemCallback callback;
    private Venue venue;
    private final List<Venue> venues = new ArrayList<Venue>();
    /**
     * readLocation replaces it, with null when the venue has no position and the region query
     * returns no row.
     */
    private LatLng location = new LatLng(0, 0);
    /**
     * Stays -1 until a region row is read.
     */
    private float zoom = -1;

    public VenueMapLoader(final Venue objectVenue, final ItemCallback markerCallback) {
        context = Controller.getAppContext();
        // Only a venue with a serial is kept, and it becomes the first entry of venues; the
        // sub-venue loader relies on that entry.
        if (objectVenue != null && objectVenue.hasSerial()) {
            venue = objectVenue;
            venues.add(objectVenue);
        }
        callback = markerCallback;
    }

    /**
     * The snippet carries the pin key built from the venue type and serial; a null bitmap falls
     * back to the default marker icon.
     */
    private void addMarker(Venue v, Bitmap bitmap) {
        String title = MapUtils.buildPinKey(MarkerObject.MarkerType.VENUE, v.getSerial(), "");
        MarkerOptionsBuilder markerOptionsBuilder = new MarkerOptionsBuilder()
                .setPosition(v.getLatLng())
                .setTitle(v.name()).setSnippet(title);

        if (bitmap != null) {
            markerOptionsBuilder.setIcon(MarkerIcons.fromBitmap(bitmap));
        } else {
            markerOptionsBuilder.setIcon(MarkerIcons.defaultIcon());
        }
        callback.onItem(markerOptionsBuilder, v.getSerial());
    }

    /**
     * Venues with no name or no position are skipped. With a pin photo URL the marker is added
     * later, and only if the photo loads; without one the bundled venue marker image is used at
     * once.
     */
    private void loadMarkers() {
        for (final Venue venue : venues) {
            if (TextUtils.isEmpty(venue.name())) {
                continue;
            }
            final String photoUrl = addressOf(venue);
            if (venue.getLatLng() == null) {
                // Not much we can do
                continue;
            }

            if (!TextUtils.isEmpty(photoUrl)) {
                loadPhoto(photoUrl, venue);
            } else {
                addMarker(venue, BitmapFactory.decodeResource(context.getResources(), ResIdsSecond.venue_marker));
            }
        }
    }

    /**
     * The venue's own pin picture wins; otherwise its category's pin picture is used.
     */
    private String addressOf(Venue venue) {
        String photoUrl = venue.getPinPictureUrl();
        if (TextUtils.isEmpty(photoUrl)) {
            VenueCategory category = new VenueCategory(venue.getVenueCategoryRef());
            photoUrl = category.getPinPictureUrl();
        }
        return photoUrl;
    }

    private String venueKey() {
        return MapRegion.getTilesUrlForVenue(venue.getSerial());
    }

    // **********************************************************************
    // Loader callbacks
    // **********************************************************************

    private void readVenues(Cursor cursor) {
        // Start again from the starting venue so a redelivered or changed cursor replaces the list.
        venues.clear();
        venues.add(venue);
        // Rewinds so a redelivered cursor that was already read is read again from its start.
        // Column 0 holds each sub-venue id.
        cursor.moveToPosition(-1);
        while (cursor.moveToNext()) {
            Venue v = new Venue(cursor.getLong(0));
            venues.add(v);
        }

        loadMarkers();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, final Bundle args) {
        SqlCursorLoader loader = null;
        // The region query uses the starting venue's serial, and the sub-venue loader comes from
        // venues.get(0), which is that same venue. Any other id returns null.
        switch (id) {
            case LOADER_VENUE_LOCATION:
                final SqlQuery query = new SqlQuery();
                query.append(MapRegion.getVenueMapRegionQuery(venue.getSerial()));
                loader = new SqlCursorLoader(Controller.getInstance(), query,
                        DatabaseAccess.getDatabaseWrapper().getDatabase());
                break;
            case LOADER_VENUES:
                loader = venues.get(0).getSubvenuesCursorLoader(Controller.getAppContext());
                break;

        }
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, final Cursor data) {
        // Location and zoom are filled before onDone, so the callback can read them there.
        switch (loader.getId()) {
            case LOADER_VENUE_LOCATION:
                readLocation(data);
                callback.onDone();
                break;
            case LOADER_VENUES:
                readVenues(data);
                break;
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // nothing to release
    }

    private void addMarkerWithPhoto(Venue venue, Bitmap photo) {
        addMarker(venue, photo);
    }

    private void loadPhoto(final String url, final Venue venue) {
        ImageLoader.loadImage(url, bitmap -> onPhotoLoaded(venue, bitmap));
    }

    /**
     * A failed photo adds no marker; a loaded one is added through the UI thread.
     */
    private void onPhotoLoaded(final Venue venue, final Bitmap bitmap) {
        if (bitmap != null) {
            AppUtil.runOnUiThread(() -> addMarkerWithPhoto(venue, bitmap));
        }
    }

    private static void showTileOverlay(MapController controller, String folder) {
        MapOverlays.createFileTileOverlay(controller, folder);
    }

    /**
     * Observer that ensures we are on the ui thread
     */
    private static void showIfNotNull(MapController controller, boolean success, String folder, boolean large) {
        if (folder != null) {
            AppUtil.runOnUiThread(() -> showTileOverlay(controller, folder));

        }
    }

    /**
     * The venue's own position is preferred; only when it has none are latitude and longitude read
     * from columns 3 and 4 of the first region row. Zoom is column 5 plus the configured offset,
     * so 15 with an offset of 1 gives 16. With no row, zoom keeps its previous value.
     */
    private void readLocation(Cursor data) {
        // Read center

        location = venue.getLatLng();
        if (data.moveToFirst()) {
            if (location == null) {
                double latitude = data.getDouble(3);
                double longitude = data.getDouble(4);
                location = new LatLng(latitude, longitude);
            }

            zoom = data.getFloat(5) + AppConfig.getMapZoomOffset();
        }
    }

    @Override
    public LatLng getLocation() {
        return location;
    }

    @Override
    public float getZoom() {
        return zoom;
    }

    /**
     * Downloads tiles keyed by the venue's tiles URL; the overlay is added later from the download
     * callback.
     */
    @Override
    public void setMarkerListener(MapController controller) {
        if (venue == null) {
            return;
        }

        String key = venueKey();
        MapTileDownloader.downloadTiles(context, key,
                (success, folder, large) -> showIfNotNull(controller, success, folder, large));
    }

    @Override
    public void attachMap(Activity activity) {
        // Loaders need a FragmentActivity; with any other activity, or no venue, nothing loads and
        // the callback never gets onDone.
        if (venue != null && activity instanceof FragmentActivity) {
            LoaderManager manager = LoaderManager.getInstance((FragmentActivity) activity);
            manager.initLoader(LOADER_VENUE_LOCATION, null, this);
            manager.initLoader(LOADER_VENUES, null, this);
        }
    }
}
