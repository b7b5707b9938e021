/*
 * Adapts the shared venue list base to show venue categories. It supplies a category query, a
 * venue placeholder icon, a type string and the list and detail classes. It also adds an
 * always-visible map action that posts a navigation event to "/map". A screen view is reported on
 * every resume.
 */
package app.screens2;

import android.graphics.drawable.Drawable;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import androidx.core.content.ContextCompat;

import app.screens.ScreenTracker;
import app.screens.VenueListScreen;

import com.selbero.azimov.model.ThemeResources;
import com.selbero.azimov.model.VenueCategory;

import app.config.AppConfig;
import app.config.SemanticStrings;

import app.events.Nav;

import app.res2.Colors;
import app.res2.Drawables;

import app.util.ReplaceInfoUtil;
import app.util.SqlCursorLoader;
import app.util.ViewUtil;

/**
 * List all the venue categories.
 */
public class VenueCategoryFragment extends BaseVenueFragment {

    @Override
    protected Class<?> getDetailClass() {
        // Reports the runtime class, so a subclass reports itself rather than this class.
        return getClass();
    }

    @Override
    protected SqlCursorLoader createLoader(long categoryId, long venueId, String searchTerm, boolean onlyUnplacedFloorItems) {
        // categoryId is not passed on. Rows are filtered only by venue, search term and the
        // unplaced-floor-items flag.
        return VenueCategory.queryCategories(getActivity(), venueId, searchTerm, onlyUnplacedFloorItems);
    }

    @Override
    protected Drawable getPlaceholderIcon() {
        return ViewUtil.getPlaceholderDrawable(getHostContext(), ViewUtil.PlaceholderType.VENUE);
    }

    @Override
    protected String getCategoryType() {
        return "venue_category";
    }

    @Override
    protected Class<?> getListClass() {
        return BaseLocationFragment.class;
    }

    /**
     * Adds the map menu item to the menu.
     * @param menu the menu instance to add to.
     */
    protected void addMapMenuItem(final Menu menu) {
        // Fetched from the fragment's context and tinted with the host context before it is set as
        // the icon.
        final Drawable mapIcon = ContextCompat.getDrawable(getContext(), Drawables.mapIcon);
        ThemeResources.applyTint(getHostContext(), mapIcon, Colors.mapIconTint);

        // Add the map menu item.
        final MenuItem addMenuItem = menu.add(SemanticStrings.getActionbarVenueMapText())
                // Set the icon.
                .setIcon(mapIcon).setOnMenuItemClickListener(VenueCategoryFragment::openMapOnClick);

        // Add text if the appropriate configurator is enabled.
        if (AppConfig.isActionBarVenueMapTextShown()) {
            // SHOW_AS_ACTION_WITH_TEXT shows the title beside the icon when there is room.
            addMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
        } else {
            addMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
    }

    private static boolean openMapOnClick(MenuItem item) {
        ReplaceInfoUtil.post(new Nav("/map"));
        // Returning false leaves the click unconsumed, so the usual menu-item handling still runs
        // after the event is posted.
        return false;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The base menu is built first, so the map item follows the base items.
        super.onCreateOptionsMenu(menu, inflater);


        // Add map menu item.
        addMapMenuItem(menu);

    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so returning to this screen is counted again.
        trackScreenView();
    }

    /**
     * Posts a venue update.
     */
    protected void trackScreenView() {
        // Both checks must pass, or no screen is reported.
        if (getStatusHolder() != null && getContext() != null) {
            ScreenTracker.trackSecondary(new VenueListScreen(getStatusHolder()));
        }
    }

    protected String getCategoryName() {
        // Returns the same string as getCategoryType.
        return "venue_category";
    }
}
