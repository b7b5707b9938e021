/*
 * Map screen with a header that names the selected region and a region-select button. It reports
 * tile and overlay download progress in the title and loads venues for the current camera through
 * a cursor loader. refreshVenues sets the title, loads the region record on an io thread and
 * restarts the venue loader. The progress listener is registered only between onResume and
 * onPause, and it updates the title on the UI thread. Bus events for a matching region trigger a
 * new refresh.
 */
package app.screens2;

import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.google.android.gms.maps.model.LatLngBounds;
import com.selbero.azimov.Controller;
import com.selbero.azimov.model.MapRegion;
import com.selbero.azimov.model.ThemeResources;
import com.selbero.azimov.model.Venue;

import io.Subscribe;

import app.bus.EventBus;

import app.config.AppConfig;
import app.config.SemanticStrings;


import app.res2.ResIdsFirst;
import app.res2.ResIdsSecond;
import app.res2.ResourceIds;

import app.sync.MapTileDownloader;

import app.util.AppUtil;
import app.util.SqlCursorLoader;
import app.util.ViewStyler;

public class TitleFragment extends BaseMapFragment implements LoaderManager.LoaderCallbacks<Cursor>
{
    /**
     * Posted with a tiles url; onMapRefresh reloads only when it equals the selected region's url.
     */
    public static class MapRefreshEvent
    {
        public String venueId;

        public MapRefreshEvent(String venueId)
        {
            this.venueId = venueId;
        }
    }

    /**
     * Set in onViewCreated; the progress listener and the title methods write to it.
     */
    private TextView titleView;

    /**
     * Tile progress listener
     */
    protected MapTileDownloader.TileDownloadListener progressListener = new MapTileDownloader.TileDownloadListener()
    {
        // Highest percentages shown so far; a callback with an equal or lower value is skipped, so
        // the text never goes backwards. Both reset to zero once the queue reports no work.
        int maxLoadPercent = 0;
        int maxSearchPercent = 0;

        private void showLoadPercent(int percent)
        {
            String text = MapRegion.getDisplayName() + " – " + SemanticStrings.getMapDownloadText() + " (" + percent + "%)";
            titleView.setText(text);
        }

        private void showSearchPercent(int percent)
        {
            String name = MapRegion.getDisplayName();

            if (name != null)
            {
                String text = name + " – " + SemanticStrings.getMapInstallText() + " (" + percent + "%)";
                titleView.setText(text);
            }
        }

        // When both states are zero the queue is idle, so the maxima reset and updateTitle
        // restores the plain or installing title; otherwise only the region name is shown until a
        // percentage arrives.
        private void showProgress(int loading, int searching)
        {
            if ((loading + searching) == 0)
            {
                maxLoadPercent = 0;
                maxSearchPercent = 0;
                updateTitle(null);
            }
            else
            {
                String title = MapRegion.getDisplayName();

                titleView.setText(title);
            }
        }

        @Override
        public void onTileProgress(String tilesUrl, int percent)
        {
            // Progress counts only for the url in currentSelection; while it is null, as after
            // onMapRefresh, every callback is ignored. The maximum is raised before posting, so
            // later calls compare against the newest value.
            if ( (currentSelection != null) && (currentSelection.equals(tilesUrl)) && (percent > maxLoadPercent))
            {
                maxLoadPercent = percent;

                AppUtil.runOnUiThread( () -> showLoadPercent(percent));
            }
        }

        @Override
        public void onOverlayProgress(String tilesUrl, int percent)
        {
            if ( (currentSelection != null) && (currentSelection.equals(tilesUrl)) && (percent > maxSearchPercent))
            {
                maxSearchPercent = percent;

                AppUtil.runOnUiThread( () -> showSearchPercent(percent));
            }

        }

        @Override
        public void onQueueChanged(int loadState, int searchState)
        {
            AppUtil.runOnUiThread( () -> showProgress(loadState, searchState));
        }
    };

    /**
     * Handles click on the region select button
     *
     * @param view The view
     */
    private void onTitleClicked(View view)
    {
        showSettingsDialog();
    }

    /**
     * Handles the loaded region
     *
     * @param tilesUrl The selected region id
     * @param region The loaded region
     * @param throwable An error, if any
     */
    private void handleLoadError(String tilesUrl, mapregion.MapRegion region, Throwable throwable) throws Exception
    {
        // Selects the region by its tiles url only when a region was loaded and its isTelroLin
        // check is false.
        if (region != null && !region.isTelroLin())
        {
            selectRegion(tilesUrl);
        }
    }

    /**
     * Creates the loader
     */
    private void initLoader()
    {
        // restartLoader drops any earlier venue cursor, so each refresh queries with the current
        // zoom and bounds.
        LoaderManager.getInstance(this).restartLoader(1, null, this);
    }

    /**
     * Selects the region with the given id
     *
     * @param id The region id
     */
    private void selectRegion(String id)
    {
        // Pairs the id with the serial of the currently selected region.
        selectRegionById(id, MapRegion.getSelectedSerial());
    }

    @Override
    public void onControllerReady()
    {
        super.onControllerReady();

        // Restores state, sets up the bottom bar, then refreshes the map; the refresh sets the
        // bottom bar up again through the overridden refreshMap.
        restoreState(null);

        // Setup bottom bar
        setupBottomBar();

        // Refresh map
        refreshMap();
    }

    @Override
    protected void refreshVenues()
    {
        // The url is read once so the title and the load callback both refer to the region
        // selected when this call started.
        final String id = MapRegion.getSelectedTilesUrl();

        // Set the title
        updateTitle(id);

        // Load the region
        disposables.add(regionRepository.loadRegion(getStorageId())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe((region, throwable) -> handleLoadError(id, region, throwable)));

        // Init the loader
        initLoader();
    }

    @Override
    protected void applyMapStyle(mapregion.MapRegion region)
    {
        // Name and subtitle of the region
        String name = region.getName() != null ? region.getName() : "";
        // Missing names become empty strings, so the join below sees only text. For example, "A"
        // and "B" give "A – B", while "A" and "" give "A"; when both are empty the header title is
        // hidden.
        String subtitle = region.getSubtitle() != null ? region.getSubtitle() : "";

        // Build the title
        String title = name + (!name.isEmpty() && !subtitle.isEmpty() ? " – " : "") + subtitle;

        // Show the title if not empty
        if (!TextUtils.isEmpty(title))
        {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(title);
            titleView.setTextColor(ThemeResources.getColorRes(Controller.getAppContext(), ResIdsFirst.mapHeaderColor));
        }
        else
        {
            titleView.setVisibility(View.GONE);
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args)
    {
        // Any id other than 1 gets an empty loader.
        SqlCursorLoader cond = SqlCursorLoader.createEmpty(requireContext());

        // Venue loader
        if (id == 1)
        {
            // Results
            float zoom = 10f;
            // The zoom stays 10 and the bounds stay null when no map controller exists; the bounds
            // are read only when AppConfig enables bounding-box filtering.
            LatLngBounds bounds = null;

            // Get zoom and bounds
            if (mapController != null)
            {
                zoom = mapController.getCameraPosition().zoom;

                // Load resulting bounds
                if (AppConfig.isMapBoundingBoxEnabled())
                {
                    bounds = mapController.getProjection().getVisibleRegion().latLngBounds;
                }
            }

            long selectedRegion = MapRegion.getSelectedSerial();

            // Create the cursor loader for venues
            cond = Venue.createFilteredVenueLoader(getContext(), null, selectedRegion, zoom, bounds);
        }

        return cond;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data)
    {
        if (loader.getId() == 1)
        {
            // Only the venue loader's cursor is used; results of other ids are ignored.
            loadVenuesFromCursor(data);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader)
    {
    }

    /**
     * Updates the title
     *
     * @param venueId The selected region id
     */
    protected void updateTitle(String venueId)
    {
        // The id only decides the installing suffix; the name always comes from the selected
        // region.
        String name = MapRegion.getDisplayName();

        // Show the title if not empty
        if (!TextUtils.isEmpty(name))
        {
            String title = name;

            // Display installation
            if ((MapRegion.isOverlaysCopying() && MapRegion.isPackagedMapRegion(getActivity(), venueId))
                    || MapTileDownloader.isDownloading(venueId))
            {
                // The suffix is added while packaged overlays for this region are copying or its
                // tiles are downloading.
                title = title + " – " + SemanticStrings.getMapInstallText() + "...";
            }

            titleView.setVisibility(View.VISIBLE);
            titleView.setText(title);
            titleView.setTextColor(ThemeResources.getColorRes(Controller.getAppContext(), ResIdsFirst.mapHeaderColor));
        }
        else
        {
            titleView.setVisibility(View.GONE);
        }
    }

    @Override
    public void refreshMap()
    {
        // Setup bottom bar
        setupBottomBar();

        // Call superclass
        super.refreshMap();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);

        // Setup bottom bar
        setupBottomBar();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroyView()
    {
        /**
         * Unregister from EventBus
         */
        EventBus.unregister(this);

        super.onDestroyView();
    }

    @Subscribe
    public void onMapRefresh(MapRefreshEvent event)
    {
        // If the id matches the selected region, reload
        if (event.venueId != null && event.venueId.equals(MapRegion.getSelectedTilesUrl()))
        {
            // Clearing the selection mutes the progress listener before the venues and title are
            // rebuilt.
            currentSelection = null;
            refreshVenues();
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();

        // Removed on pause and added on resume, so progress updates arrive only while the fragment
        // is resumed.
        MapTileDownloader.getInstance().removeListener(progressListener);
    }

    @Override
    public void onResume()
    {
        super.onResume();

        MapTileDownloader.getInstance().addListener(progressListener);
    }

    @Override
    @Subscribe
    public void onVenueFilterUpdated(VenueFilterEvent redrawEvent)
    {
        super.onVenueFilterUpdated(redrawEvent);
    }

    @Override
    public boolean isBusRegisteredOnResume()
    {
        return true;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // View may have been destroyed
        if (getView() == null)
        {
            // Returns early when the superclass left no view.
            return;
        }

        // Title
        titleView = getView().findViewById(ResourceIds.mapTitle);

        // Style the header
        RelativeLayout header = getView().findViewById(ResourceIds.mapHeader);
        ViewStyler.applyStyles(header);

        // Icon
        Drawable iconDrawable = ThemeResources.DrawableBuilder.create(getThemeContext()).withResource(ResIdsSecond.mapHeaderIcon).build();
        ThemeResources.applyTint(getThemeContext(), iconDrawable, ResIdsFirst.mapHeaderColor);
        ImageView icon = getView().findViewById(ResourceIds.mapIcon);
        icon.setImageDrawable(iconDrawable);

        // Events
        TextView events = getView().findViewById(ResourceIds.mapRegionButton);
        events.setTextColor(ThemeResources.getColorRes(getThemeContext(), ResIdsFirst.mapButtonTextColor));
        {
            // Set info title
            String eTitle = SemanticStrings.getMapRegionSelectButtonTitle();

            if (!TextUtils.isEmpty(eTitle))
            {
                events.setText(eTitle);
            }
        }

        // Only show the button if there is more than one region
        boolean more = MapRegion.getCount2() > 1;

        if (!more)
        {
            events.setVisibility(View.GONE);
            if (AppConfig.isMapSingleRegionTopBarHidden())
            {
                // Hide header
                header.setVisibility(View.GONE);
            }
        }

        // Setup listener
        events.setOnClickListener(this::onTitleClicked);
    }

    @Override
    protected long getStorageId()
    {
        // The selected region's serial is both the storage id for loadRegion and the serial passed
        // to selectRegionById.
        return MapRegion.getSelectedSerial();
    }
}
