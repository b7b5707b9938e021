/*
 * Lists the event types of one category through a composite adapter. From top to bottom it holds
 * an optional alphabetical header card, an optional category title header, the cursor-backed
 * entries adapter and a loading card. onActivityCreated reads the category serial, the parent
 * serial and the subcategory flag from the navigation before calling super. setupListView builds
 * the adapters and restarts loader 0, which queries event types with those values. When the cursor
 * arrives, the loading card is frozen and the cursor goes to the parent class. The fragment is on
 * the event bus from onActivityCreated to onDestroyView and reports a page view on each resume.
 */
package app.screens2;

import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.loader.app.LoaderManager;

import app.bus.EventBus;
import app.events.Nav;
import androidx.loader.content.Loader;
import app.model.types.FragmentMode;
import app.res2.StringRes;
import app.screens.EntityListScreen;
import app.screens.ScreenTracker;
import app.config.AppConfig;
import app.util.AppLog;
import app.util.AppUtil;
import app.util.ReplaceInfoUtil;
import app.util.ViewUtil;
import adapters.IndexWithSubtitlesAdapter;
import adapters.StaticViewAdapter;

import com.selbero.azimov.model.EventType;
import com.selbero.azimov.model.EventTypeCategory;

/**
 * Index list of the entries of a category.
 */
public class IndexListFragment extends CursorListFragment {

    /**
     * Added after the entries adapter, so its loading card sits below the entries until
     * onLoadFinished freezes it.
     */
    private StaticViewAdapter progressAdapter;

    /**
     * -1 means no category; setupListView then skips the alphabetical header, and a non-numeric
     * navigation category leaves it at -1.
     */
    protected long categorySerial = -1;
    protected long parentSerial = -1;
    private boolean includeSubcategories = false;

    protected String categoryName;

    /**
     * A null or empty name from the model falls back to the localized category_fallback string.
     */
    private void loadCategoryName() {
        categoryName = EventTypeCategory.getCategoryName(categorySerial);
        if (categoryName == null || categoryName.length() == 0) {
            categoryName = getString(StringRes.category_fallback);
        }
    }

    private void onItemClicked(View v) {
        // The tile's tag must hold a Long serial; serials of 0 or less are ignored. Subtracting
        // the header count turns the list position into a row index, e.g. position 3 with 2
        // headers gives 1.
        Long serial = (Long) v.getTag();
        if (serial > 0) {
            selectedIndex = getListView().getPositionForView(v) - getListView().getHeaderViewsCount();

            EventType et = new EventType(serial);
            ReplaceInfoUtil.refreshModel(et);
        }
    }


    private void initLoader() {
        // restartLoader discards any earlier loader 0, so the query always uses the current
        // serials and subcategory flag.
        LoaderManager.getInstance(this).restartLoader(0, null, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Only loader id 0 is known; any other id gets null.
        if (id == 0) {
            return EventType.queryEventTypes(
                    getActivity(),
                    categorySerial,
                    parentSerial, includeSubcategories, "sort_order", "name_index", "name_last COLLATE NOCASE", "name COLLATE NOCASE");
        }
        return null;
    }

    /**
     * Setup the list view.
     */
    @Override
    public void setupListView() {
        super.setupListView();

        // The header text is the category's data extension under the configured key; an empty or
        // missing value adds no header.
        if (AppConfig.isAlphabeticalListHeaderEnabled() && categorySerial != -1) {
            // the category that had to be selected
            EventTypeCategory category = new EventTypeCategory((int) categorySerial);
            String headerText = category.getDataExtension(AppConfig.getAlphabeticalListHeaderDataExtKey());

            if (!TextUtils.isEmpty(headerText)) {
                // populate the header
                View headerView = ViewUtil.inflateCardView(getActivity(), headerText, AppConfig.getAlphabeticalListHeaderMaxLines());
                // 10 dp converted to pixels, applied as equal padding on all four sides.
                int p = AppUtil.dpToPx(10);
                headerView.setPadding(p, p, p, p);
                adapter.addView(headerView);
            }
        }

        // Must run before addAdBanner, which puts categoryName into the title header.
        loadCategoryName();

        addAdBanner();

        adapter2 = new IndexWithSubtitlesAdapter(getActivity(), view ->
                // on the tile was clicked
                onItemClicked(view));

        // The order of addView and addAdapter calls fixes the order of rows in the list.
        adapter.addAdapter(adapter2);

        // add the progress view
        progressAdapter = new StaticViewAdapter(getAppContext());
        progressAdapter.addView(ViewUtil.CardBuilder.create(getAppContext(), getString(StringRes.loading) + "...").build());
        adapter.addAdapter(progressAdapter);

        // start the data loading
        initLoader();
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // free the progress
        if (progressAdapter != null) {
            // Frozen before super handles the cursor, so the loading card is settled before the
            // entries fill in.
            progressAdapter.freeze();
        }

        super.onLoadFinished(loader, data);
    }

    /**
     * Add the category title header at the top of the list
     */
    protected void addAdBanner() {
        // With subcategory headers on, a title and parent row is shown; otherwise a single view
        // built from the category name.
        if (AppConfig.isCategoryListHeadersEnabled()) {
            if (AppConfig.isSubcategoryListHeadersEnabled()) {
                // the label for the parent category
                String parentCategoryText = null;

                // find the parent's name
                long p = EventTypeCategory.getParentRef(categorySerial);
                // A parent reference of 0 means no parent, so the row gets a null parent label.
                if (p != 0L) {
                    parentCategoryText = EventTypeCategory.getCategoryName(p);
                }

                View v = ViewUtil.inflateTitleValueRow(getActivity(), categoryName, parentCategoryText);
                adapter.addView(v);
            } else {
                View v = ViewUtil.AlertDialogBuilder.fromString(getActivity(), categoryName).build();

                adapter.addView(v);
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The serials and flag are set before super.onActivityCreated runs, so anything it starts
        // already sees them.
        Nav p = getNavigation();
        if (p != null) {
            // fill the category serials
            parentSerial = p.getTopFilter();

            try {
                String t = p.getCategory();
                if (!TextUtils.isEmpty(t)) {
                    // set category serial if available
                    categorySerial = Long.parseLong(t);
                }
            } catch (NumberFormatException ex) {
                // On a bad number, the error is logged and categorySerial keeps its previous
                // value.
                AppLog.errorWithThrowable("IndexList_Fragment", "invalid category serial", ex);
            }

            includeSubcategories = p.isAllLeaves();
        }

        super.onActivityCreated(savedInstanceState);

        // register for bus events
        EventBus.register(this);
    }

    /**
     * Unregistering before super mirrors registration after super in onActivityCreated.
     */
    @Override
    public void onDestroyView() {
        // unregister from bus events
        EventBus.unregister(this);

        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();

        // track the page view
        postPageView();
    }

    @Override
    public void onViewCreated(View view, Bundle s) {
        super.onViewCreated(view, s);
    }

    /**
     * Post a show page view event
     */
    protected void postPageView() {
        // The screen is tracked only while the fragment has both navigation and a context.
        if (getStatusHolder() != null && getContext() != null) {
            ScreenTracker.trackSecondary(new EntityListScreen(getStatusHolder()));
        }
    }

    /**
     * Gets the options.
     *
     * @return the options
     */
    @Override
    public FragmentMode getOptions() {
        return FragmentMode.MASTER;
    }

}
