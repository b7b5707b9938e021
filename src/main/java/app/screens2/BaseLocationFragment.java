/*
 * Shows a list of venues for one category, with a header row that names that category. The
 * category comes from the navigation's category string, and selectedId is -1 when there is none.
 * setupListView adds the header to the parent's adapter, appends a VenueListAdapter, shows the
 * progress state and restarts loader 0. onLoadFinished then swaps the cursor in and reveals the
 * list. Tapping a row records its position, minus any header rows, and refreshes the model with
 * that venue. The options menu's map item posts navigation to the map.
 */
package app.screens2;

import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.loader.app.LoaderManager;

import adapters.VenueListAdapter;

import app.config.AppConfig;
import app.config.SemanticStrings;
import app.events.Nav;
import androidx.loader.content.Loader;
import app.model.types.FragmentMode;
import app.res2.Colors;
import app.res2.Drawables;
import app.res2.StringRes;
import app.screens.ScreenTracker;
import app.screens.VenueListScreen;
import app.util.ReplaceInfoUtil;
import app.util.SqlCursorLoader;
import app.util.ViewUtil;

import com.selbero.azimov.model.ThemeResources;
import com.selbero.azimov.model.Venue;
import com.selbero.azimov.model.VenueCategory;

public class BaseLocationFragment extends CursorListFragment
{
    // --- FIELDS ---

    // adapter
    private VenueListAdapter adapter;

    // selected id
    private long selectedId = -1;

    // onMapMenuItemClicked

    private boolean onMapMenuItemClicked(MenuItem item)
    {
        openMap();
        // Returning false lets the menu system carry on with its normal handling of the item after
        // the map navigation has been posted.
        return false;
    }

    // onItemClicked

    private void onItemClicked(View view)
    {
        // The cast needs the row tag to be a Long holding the venue id. Rows whose id is zero or
        // less do nothing when tapped.
        long id = (long) view.getTag();
        if (id > 0)
        {
            // getPositionForView counts header rows, so the header count is subtracted to get the
            // data index. For example, with one selection header, the third venue sits at position
            // 3, and 3 - 1 = 2.
            selectedIndex =  getListView().getPositionForView(view);
            selectedIndex -= getListView().getHeaderViewsCount();
            openItem(id);
        }
    }

    // -- CALLBACKS --

    // onLoaderReset

    @Override
    public void onLoaderReset(@NonNull Loader<Cursor> loader)
    {
        // Drops the adapter's reference to the cursor being reset. The null check covers a reset
        // that comes before initAdapter has run.
        if (adapter != null) adapter.swapCursor(null);
    }

    // onCreateLoader
    @Nullable
    @Override
    public Loader<Cursor> onCreateLoader(int id, @Nullable Bundle args)
    {
        // Only id 0, the id that initLoader restarts, gets a loader. Any other id gets null.
        switch (id)
        {
            case 0:
                return createItemLoader();
        }
        return null;
    }

    // setupList

    @Override
    protected void setupListView() {
        super.setupListView();

        // add selection header
        showSelectionMessage();
        // showSelectionMessage runs first, so the header view is added to the parent's adapter
        // before the venue adapter.
        initAdapter();
        // show progress bar
        setListShown(false);
        // Marks the busy state before loading. onLoadFinished clears it again with false.
        updateToggleVisibility(true);
        // initLoader uses restartLoader, so each setup throws away any earlier load for id 0 and
        // queries again with the current selectedId.
        initLoader();
    }

    // onLoadFinished

    @Override
    public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor cursor)
    {
        // populate the adapter
        adapter.swapCursor(cursor);
        // hide progress bar
        if (isResumed()) setListShown(true);
        // save the flag
        else setListShownNoAnimation(true);
        // The busy state is cleared only after the adapter holds the new cursor, and the
        // superclass callback runs last.
        updateToggleVisibility(false);
        super.onLoadFinished(loader, cursor);
    }

    @NonNull
    @Override
    public FragmentMode getOptions()
    {
        // Reports this list as the master side to whatever reads getOptions.
        return FragmentMode.MASTER;
    }

    // --- SUBCLASS ---

    public Drawable getIcon() { return null; }

    /**
     * These hooks, like getIcon above, default to null, false or no action. None of getIcon,
     * getSubtitle, isEnabledByDefault or onRefresh is called inside this class.
     */
    public String getSubtitle() { return null; }

    protected boolean isEnabledByDefault() { return false; }

    protected void onRefresh() { }

    // bindViews: looks up the subclass's own views in onCreateView
    protected void bindViews(View root) { }

    // updateToggleVisibility: busy while the list loads
    protected void updateToggleVisibility(boolean busy) { }

    protected void populateMenu(Menu menu) {
        // By default the menu holds only the map item. Subclasses override populateMenu to add to
        // it or replace it.
        addMapMenuItem(menu);
    }

    // addMapMenuItem

    protected void addMapMenuItem(Menu menu)
    {
        // create the menu item
        Drawable icon = ContextCompat.getDrawable(
                getContext(),
                Drawables.mapIcon);
        // Tints the icon with the theme's menu icon color before it is set on the item.
        ThemeResources.applyTint(requireContext(), icon, Colors.menuIconTint);
        // The item is added with no id or group, so only its click listener ties it to
        // onMapMenuItemClicked. It always sits in the action bar, and also shows its text when the
        // config enables that.
        MenuItem item = menu.add(SemanticStrings.getActionbarVenueMapText())
                            .setIcon(icon)
                            .setOnMenuItemClickListener(
                                    item1 -> onMapMenuItemClicked(item1));
        // set the display mode
        if (AppConfig.isActionBarVenueMapTextShown()) {
            // text & icon
            item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
        } else {
            // icon only
            item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
    }
    // createItemLoader

    protected SqlCursorLoader createItemLoader() {
        // The venue query is filtered by selectedId, which is -1 when the navigation gave no
        // category.
        return Venue.createVenueListLoader(getActivity(), selectedId);
    }

    // onActivityCreated

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        // get the passed id
        Nav info = getNavigation();
        if (info != null) {
            String category = info.getCategory();
            // A non-empty category that is not a decimal number makes Long.parseLong throw
            // NumberFormatException. selectedId is set before super.onActivityCreated runs.
            if (!TextUtils.isEmpty(category)) selectedId = Long.parseLong(category);
        }
        super.onActivityCreated(savedInstanceState);
    }

    // onCreate

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Without this call onCreateOptionsMenu is not invoked, and the map item would never be
        // added.
        setHasOptionsMenu(true);
    }

    // onCreateOptionsMenu

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater)
    {
        super.onCreateOptionsMenu(menu, menuInflater);
        // add the map menu item
        populateMenu(menu);
    }

    // onResume

    @Override
    public void onResume()
    {
        // The screen view is tracked again on every resume, not just the first one.
        super.onResume();
        // track
        postScreenViewEvent();
    }

    // onSaveInstanceState

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        // Stores the last tapped venue index, already adjusted for headers, under the key
        // "position".
        super.onSaveInstanceState(outState);
        // save the selected index
        outState.putInt("position", selectedIndex);
    }

    // onViewCreated

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
    }

    // showSelectionMessage

    protected void showSelectionMessage() {
        // set the selection message
        String selection = null;
        // A selectedId of -1 shows the no-selection text. Otherwise the header shows the
        // category's name, and a null name adds no header.
        if (selectedId == -1) {
            selection = getString(StringRes.noSelection);
        } else selection = VenueCategory.getCategoryName(requireContext(), selectedId);
        if (selection != null)
        {
            if (AppConfig.isSubcategoryListHeadersEnabled()) {
                // With subcategory headers enabled, the row shows the category and its parent's
                // name. A parent id of 0 passes null as the parent.
                long parentId = VenueCategory.getCategoryId(selectedId);
                String parentCategory =
                        parentId == 0 ? null : VenueCategory.getCategoryName(requireContext(), parentId);
                super.adapter.addView(
                        ViewUtil.inflateTitleValueRow(getActivity(),
                                selection,
                                parentCategory));
            } else {
                // Otherwise the header is a single view built from the selection text alone.
                super.adapter.addView(
                        ViewUtil.AlertDialogBuilder.fromString(getActivity(),
                                selection)
                                          .build());
            }
        }
    }

    // initAdapter

    protected void initAdapter()
    {
        // create the adapter
        adapter = new VenueListAdapter(this, v -> onItemClicked(v));
        // The venue adapter goes into the parent's adapter after the header view added by
        // showSelectionMessage.
        super.adapter.addAdapter(adapter);
    }

    // initLoader

    protected void initLoader() {
        // init the loader
        LoaderManager.getInstance(this).restartLoader(0, null, this);
    }

    // openMap

    protected void openMap() {
        ReplaceInfoUtil.post(new Nav("/map"));
    }

    // openItem

    protected void openItem(long itemId) {
        // Opening a venue refreshes the model with a new Venue built from its id, rather than
        // navigating to a path.
        ReplaceInfoUtil.refreshModel(new Venue(itemId));
    }

    // postScreenViewEvent

    protected void postScreenViewEvent()
    {
        // Tracking is skipped when there is no navigation or the fragment is not attached to a
        // context.
        if (getNavigation() != null && getContext() != null) ScreenTracker.trackSecondary(new VenueListScreen(getNavigation()));
    }
}
