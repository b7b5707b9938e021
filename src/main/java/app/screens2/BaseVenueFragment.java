package app.screens2;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.loader.app.LoaderManager;

import androidx.loader.content.Loader;

import com.selbero.azimov.Controller;
import com.selbero.azimov.model.Category;
import com.selbero.azimov.model.ThemeResources;
import com.selbero.azimov.model.TopFilter;
import com.selbero.azimov.view.AzimovAdListView;
import com.selbero.azimov.view.FilterTabStrip;

import app.ui.details.TimeListener;

import app.config.AppConfig;
import app.config.SemanticStrings;

import app.events.Nav;

import app.res2.ConfigKeys;
import app.res2.IntResIds;
import app.res2.LayoutRes;
import app.res2.ResIdsSecond;
import app.res2.ResourceIds;
import app.res2.StringRes;

import adapters.CategoryCursorAdapter;

import app.controller.AdController;

import app.util.CustomFontManager;
import app.util.SqlCursorLoader;
import app.util.ImageLoader;
import app.util.ReplaceInfoUtil;
import app.util.ValueUtil;
import app.util.ViewUtil;

import concat.ConcatAdapter;

public abstract class BaseVenueFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor> , TimeListener {
    // events with a parent class
    protected TimeListener selectionListener;

    // concat adapter, when presented, with an initial placeholder header
    protected ConcatAdapter concatAdapter;

    // category list adapter
    protected CategoryCursorAdapter listAdapter;

    // currently selected category
    protected Category selectedCategory;

    // the ad list view
    private AzimovAdListView adListView;

    //==============================================================================================
    // Empty view (if no category is assigned)
    //==============================================================================================
    /**
     * The empty view
     */
    private View emptyView;

    //==============================================================================================
    // Filtering
    //==============================================================================================
    /**
     * The strip for quick day/category filtering
     */
    private FilterTabStrip filterStrip;

    /**
     * The current category id (if any), or -1 if no filter
     */
    private long filterCategoryId = -1L;

    /**
     * The index of the selected tab category
     */
    private int selectedTabIndex = 0;

    //----------------------------------------------------------------------------------------------
    // Styling
    //----------------------------------------------------------------------------------------------
    /**
     * Handle the item clicks, and pass on to the listener
     */
    protected View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (selectionListener != null) {
                // Rows must carry their category id as a Long tag.
                Long selectedId = (Long) view.getTag();
                // Whether a row click opens the whole subtree is a config choice, passed on as
                // includeChildren.
                selectionListener.onTime(selectedId, AppConfig.isIndexCategoryAllShownInParent());
            }
        }
    };

    /**
     * Apply the text style tp the text view
     *
     * @param textView  the text view
     */
    private void applyTextStyle(TextView textView) {
        Context context = getThemeContext();

        // text style
        CustomFontManager.getInstance(context).applyFontStyle(textView,
                ThemeResources.getIntFromResource(
                        context,
                        "category_list_all_textStyle",
                        IntResIds.categoryAllTextStyle));
    }

    //----------------------------------------------------------------------------------------------
    // Methods
    //----------------------------------------------------------------------------------------------
    /**
     * Load the content
     */
    public void loadContent() {
        View view = getView();

        // get the top-level adapter
        ConcatAdapter adapter = this.concatAdapter = new ConcatAdapter();

        // ad-network setup
        initAdView(view);

        // then, create a header initially (we don't know if this is a parent category)
        long categoryId = -1L;

        // The category comes from the nav's category, falling back to its serial.
        if (this.getStatusHolder() != null) {
            // we have a navigation value passed in, try to create a category
            Nav nav = getStatusHolder();
            String cat = nav.getCategory();
            if (TextUtils.isEmpty(cat)) {
                cat = nav.getSerial();
            }

            if (!TextUtils.isEmpty(cat)) {
                // A value that does not parse as a long, such as "abc", gives null and leaves no
                // category selected.
                Long value = ValueUtil.parseLongOr(cat, null);

                if (value != null) {
                    categoryId = value;
                    selectedCategory = new Category(getCategoryType(), categoryId);
                }
            }
        }

        // if there is no category, then show category list
        if (selectedCategory == null) {
            showNoCategoryView();
            // categoryId is -1 whenever there is no category. The header and the loader read -1 as
            // "no category".
            categoryId = -1;
        }

        // default header
        this.addLoadingHeader(adapter, categoryId, selectedCategory);

        // show the header for the selected category
        if (categoryId != -1) {
            // Only with a category set. With none, showNoCategoryView has already filled emptyView
            // instead.
            this.showCategoryHeader(selectedCategory);
        }

        // attach the category adapter
        this.attachAdapter(adapter);

        // assign to list view
        this.setupAdapters();

        // filter strip, if enabled for this category type and top filters exist
        if (AppConfig.isTopFilterEnabledFor(getCategoryType()) && !TopFilter.isEmpty()) {
            // The strip only appears when it is enabled for this type and top filters exist.
            // Otherwise filterCategoryId stays -1.
            this.setupFilterStrip(view);
        }

        // restart the loader
        this.restartListLoader();
    }

    //----------------------------------------------------------------------------------------------
    // Ad networks
    //----------------------------------------------------------------------------------------------
    /**
     * Initialize the ad view
     *
     * @param view  the view
     */
    private void initAdView(View view) {
        if (view == null) return; // nothing to set up without a view

        // the top-level list
        adListView = view.findViewById(ResourceIds.adListView);

        // page to show
        String pageToShow = this.getStatusHolder().getAdPage();

        // configure the ad view
        adListView.setEmptyMessage(AdController.orEmpty(pageToShow));

        // start advertising
        adListView.start();
    }

    /**
     * Set up the adapters for the ad-view
     */
    private void setupAdapters() {
        adListView.setAdapter(concatAdapter);
        // The empty view is built fresh on each call and starts hidden.
        adListView.setEmptyView(createEmptyView());
    }

    //----------------------------------------------------------------------------------------------
    // Empty view
    //----------------------------------------------------------------------------------------------
    /**
     * Return the empty view
     *
     * @return  the empty view
     */
    private View createEmptyView() {
        // Inflated with no parent, so layout params from the layout's root are not applied.
        View empty = LayoutInflater
                .from(getThemeContext())
                .inflate(LayoutRes.emptyState, null, false);

        // not visible by default
        empty.setVisibility(View.GONE);

        // set the contents and action
        String emptyTitle = getEmptyTitle();
        String emptySubtitle = getEmptySubtitle();
        Drawable emptyIcon = getEmptyIcon();

        // apply
        ViewUtil.setTextOrHide((TextView) empty.findViewById(ResourceIds.emptyTitle), emptyTitle);
        ViewUtil.setTextOrHide((TextView) empty.findViewById(ResourceIds.emptySubtitle), emptySubtitle);

        ImageView imageView = empty.findViewById(ResourceIds.emptyIcon);
        // A null icon hides the image view instead of leaving an empty slot.
        if (emptyIcon != null) {
            imageView.setImageDrawable(emptyIcon);
        } else {
            imageView.setVisibility(View.GONE);
        }

        return empty;
    }

    /**
     * Update the empty view, if visible
     */
    private void updateEmptyView() {
        // emptyView is the "all" row built by showCategoryHeader or showNoCategoryView. It stays
        // null when config hides that row.
        if (emptyView != null) {
            // hide or show
            if (this.filterCategoryId == -1) {
                // The "all" row is a list header only while no tab filter is applied (-1).
                // Choosing a tab removes it.
                adListView.addHeaderView(emptyView);
            } else {
                adListView.removeHeaderView(emptyView);
            }
        }
    }

    //----------------------------------------------------------------------------------------------
    // Filtering
    //----------------------------------------------------------------------------------------------
    /**
     * Setup the filter strip
     *
     * @param view  the view
     */
    protected void setupFilterStrip(View view) {
        if (view == null) return;

        // assign the filter strip
        filterStrip = view.findViewById(ResourceIds.filterTabStrip);
        filterStrip.setVisibility(View.VISIBLE);

        // the selected tab index
        this.selectedTabIndex = 0;

        // selected top filter ID
        int selectedTopFilterId = getStatusHolder().getTopFilter();

        // the top filter ids
        long[] topFilterSerials = TopFilter.getTopFilterSerials(true);

        // If several serials match, the last one wins. With no match, tab 0 stays selected. For
        // serials {3, 7, 9} and a selected filter of 7, the index is 1.
        for (int i = 0; i < topFilterSerials.length; i++) {
            if (topFilterSerials[i] == selectedTopFilterId) {
                this.selectedTabIndex = i;
            }
        }

        // assign the category filter
        filterStrip.setOnFilterChangeListener(new FilterTabStrip.OnFilterChangeListener() {
            @Override
            public void onFilterChanged(long categoryId, int position) {
                // assign the filter
                BaseVenueFragment.this.filterCategoryId = categoryId;
                BaseVenueFragment.this.selectedTabIndex = position;

                // update empty view
                BaseVenueFragment.this.updateEmptyView();

                // filter changed, so restart the loader to capture the new changes
                BaseVenueFragment.this.restartListLoader();
            }
        });

        // set current item
        filterStrip.post(new Runnable() {
            @Override
            public void run() {
                filterStrip.setCurrentItem(selectedTabIndex);
            }
        });
    }

    //----------------------------------------------------------------------------------------------
    // Views
    //----------------------------------------------------------------------------------------------
    /**
     * The message to show in the list view cell for the option to show all items
     * (regardless of status
     *
     * @return  the string (does not return null value)
     */
    protected String getEmptyMessage() {
        return SemanticStrings.getCategoryAllCellText();
    }

    /**
     * Create a category based on the ID that we are referencing.
     *
     * @param id    the category's id
     *
     * @return  the category
     */
    protected Category createCategory(long id) {
        return new Category(getCategoryType(), id);
    }

    /**
     * Handle the selection of a category
     *
     * @param time  the selected category id
     */
    @Override
    public void onTime(long time, boolean includeChildren) {
        // A category with children opens the detail class, unless the caller asked for all
        // children. With no children, or with includeChildren set, it opens the list class.
        boolean goToDetail = createCategory(time).hasChildren(getThemeContext())
                && !includeChildren;
        
        Nav nav = Nav.forClass(goToDetail ? getDetailClass() : getListClass());
        // The id travels as a string. The no-category row's -1 becomes "-1".
        nav.setCategoryValue(time + "");

        // include children?
        if (includeChildren) {
            nav.setAllLeaves(true);
        }

        // replace the  nav
        ReplaceInfoUtil.post(nav);
    }

    //----------------------------------------------------------------------------------------------
    // Abstracts
    //----------------------------------------------------------------------------------------------
    /**
     * Return the icon for the empty state.
     *
     * @return  the icon, or null if one is not required
     */
    public Drawable getEmptyIcon() {
        return ThemeResources.DrawableBuilder.create(getThemeContext())
                .withResource(ResIdsSecond.emptyCategoryIcon)
                .build();
    }

    /**
     * Return the 'empty' title - this is show next to the icon, when the view is bound
     *
     * @return  the title
     */
    public String getEmptyTitle() {
        return getString(StringRes.categoryEmptyTitle);
    }

    /**
     * The subtitle, next to the empty icon, when the view is empty
     *
     * @return  the title
     */
    public String getEmptySubtitle() {
        return getString(StringRes.categoryEmptySubtitle);
    }

    /**
     * Create the detail class
     *
     * @return  the detail class
     */
    protected abstract Class getDetailClass();

    /**
     * Create the list class
     *
     * @return  the list class
     */
    protected abstract Class getListClass();

    /**
     * Return the category type
     *
     * @return  the category type code
     */
    protected abstract String getCategoryType();

    /**
     * Create the loader using the category ids and the sort by
     *
     * @param filterCategoryId  the category ID that the filter is based on, or -1 if not set
     * @param categoryId        the category id that the list adapter is based on
     * @param sortBy            the sortBy - null if now set
     * @param onlyFavorites     show only favorites
     *
     * @return  the loader
     */
    protected abstract SqlCursorLoader createLoader(long filterCategoryId, long categoryId, String sortBy, boolean onlyFavorites);

    //----------------------------------------------------------------------------------------------
    // Adapter related
    //----------------------------------------------------------------------------------------------
    /**
     * Show the header row for the selected category
     *
     * @param category  the selected category
     */
    protected void showCategoryHeader(final Category category) {

        if (!AppConfig.isSubCategoryListAllCellHidden()) {

            // set the field
            emptyView = getActivity().getLayoutInflater().inflate(LayoutRes.categoryAllRow, null, false);

            // title
            TextView textView = emptyView.findViewById(ResourceIds.categoryAllTitle);

            // thumbnail
            final ImageView thumbnailView = emptyView.findViewById(ResourceIds.categoryAllThumbnail);

            if (AppConfig.isCategoryRowThumbnailShown() && AppConfig.isCategoryRowAllThumbnailShown()) {
                thumbnailView.setVisibility(View.VISIBLE);

                ImageLoader.ImageRequest.forUriString(thumbnailView, category.getPrimaryText())
                        .setPlaceholder(getPlaceholderIcon())
                        .load();
            } else {
                thumbnailView.setVisibility(View.GONE);
            }

            String categoryHeader = this.getString(StringRes.categoryAllPrefix);
            String categoryName = category.name();
            // Without a category name the row shows only the prefix. For example, a prefix of
            // "All" and a name of "Music" give "All Music".
            boolean hasCategoryTitle = !TextUtils.isEmpty(categoryName);

            // header name
            textView.setText(hasCategoryTitle ? categoryHeader + " " + categoryName : categoryHeader);
            applyTextStyle(textView);

            // click listener
            emptyView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // time listener
                    TimeListener listener = selectionListener;
                    if (listener != null) {
                        // The "all" row for a category always asks for children, so onTime opens
                        // the list class with setAllLeaves.
                        listener.onTime(category.getSerial(), true);
                    }
                }
            });

            // update the header view
            updateEmptyView();
        }
    }

    /**
     * Requesting the category list (catAll) - indicate that we need to show all categories.
     * also, include a button to load all contents
     */
    protected void showNoCategoryView() {
        if (!AppConfig.isCategoryListAllCellHidden()) {

            // set the field
            emptyView = getActivity().getLayoutInflater().inflate(LayoutRes.categoryAllRow, null, false);

            // title
            TextView textView = emptyView.findViewById(ResourceIds.categoryAllTitle);

            // thumbnail
            ImageView thumbnailView = emptyView.findViewById(ResourceIds.categoryAllThumbnail);

            if (AppConfig.isCategoryRowThumbnailShown() && AppConfig.isCategoryRowAllThumbnailShown()) {
                thumbnailView.setVisibility(View.VISIBLE);
                thumbnailView.setImageDrawable(getPlaceholderIcon());
            } else {
                thumbnailView.setVisibility(View.GONE);
            }

            View itemView = emptyView.findViewById(ResourceIds.categoryAllContainer);
            // The themed dimension is truncated to whole pixels: 48.7 gives 48.
            int height = ThemeResources.DimenBuilder.create(Controller.getAppContext())
                    .withDefaultRes(ConfigKeys.categoryAllRowHeight)
                    .getFloat()
                    .intValue();

            ViewGroup.LayoutParams params = itemView.getLayoutParams();
            params.height = height;

            // header name
            textView.setText(getEmptyMessage());
            applyTextStyle(textView);

            // click listener
            emptyView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // time listener
                    TimeListener listener = selectionListener;
                    if (listener != null) {
                        // -1 is the "no category" value.
                        listener.onTime(-1L, false);
                    }
                }
            });

            // update the header view
            updateEmptyView();
        }
    }

    //----------------------------------------------------------------------------------------------
    // Adapter to bind
    //----------------------------------------------------------------------------------------------
    /**
     * Override this method to change the category list used for this view.
     *
     * @param adapter   the adapter
     */
    protected void attachAdapter(ConcatAdapter adapter) {
        // The list adapter starts with no cursor. onLoadFinished swaps the data in.
        adapter.addAdapter(listAdapter = new CategoryCursorAdapter(getActivity(), null, itemClickListener, getCategoryType()));
    }

    /**
     * Add the loading header
     *
     * @param adapter           the adapter
     */
    protected void addLoadingHeader(ConcatAdapter adapter, long categoryId, Category category) {
        if (AppConfig.isCategoryListHeadersEnabled()) {
            if (categoryId == -1) {
                // add temporary header
                adapter.addView(ViewUtil.AlertDialogBuilder.fromString(getActivity(), SemanticStrings.getCategoryAllCellText()).build());
            } else {
                // subheader info
                String name = category.name();

                if (AppConfig.isSubcategoryListHeadersEnabled()) {
                    // fresh request
                    long parentRef = Category.getParentRefBySerial(getCategoryType(), categoryId);
                    // A parent ref of 0 means no parent, so the title row gets a null parent name.
                    String parentName = parentRef != 0 ? Category.getNameBySerial(getCategoryType(), parentRef) : null;

                    // header
                    adapter.addView(ViewUtil.inflateTitleValueRow(getActivity(), name, parentName));
                } else {
                    // header
                    adapter.addView(ViewUtil.AlertDialogBuilder.fromString(getActivity(), name).build());
                }
            }
        }
    }

    /**
     * Return the placeholder icon for category thumbnails
     *
     * @return  the placeholder icon
     */
    protected abstract Drawable getPlaceholderIcon();

    //----------------------------------------------------------------------------------------------
    // Loader
    //----------------------------------------------------------------------------------------------
    /**
     * Restart the list loader
     */
    protected void restartListLoader() {
        // The empty state is set to 1 while loading. onLoadFinished sets it back to 0.
        adListView.setEmptyState(1);

        // execute the loader
        LoaderManager.getInstance(this).restartLoader(0, null, this);
    }

    //----------------------------------------------------------------------------------------------
    // Implements LoaderCallbacks
    //----------------------------------------------------------------------------------------------
    /**
     * Create the loader for the category list
     *
     * @param id    the loader ID
     * @param args  the arguments
     *
     * @return  the loader
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        long categoryId = -1;
        switch (id) {
            case 0:
                Nav nav = this.getStatusHolder();

                if (nav != null) {
                    // we have a navigation element to process
                    String cat = nav.getCategory();

                    if (TextUtils.isEmpty(cat)) {
                        cat = nav.getSerial();
                    }

                    if (!TextUtils.isEmpty(cat)) {
                        Long value = ValueUtil.parseLongOr(cat, null);
                        if (value != null) {
                            categoryId = value;
                        }
                    }
                }

                // The loader always gets the current tab filter id, which is -1 when no tab is
                // chosen.
                return createLoader(filterCategoryId, categoryId, null, false);
        }

        // Only loader id 0 is created. Any other id gets null.
        return null;
    }

    /**
     * Fill the cursor
     *
     * @param loader  the loader
     * @param cursor  the data
     */
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        switch (loader.getId()) {
            case 0:
                // An empty cursor shows a bare ConcatAdapter, so the header rows are not shown
                // without data. When data is present, the full adapter with headers is restored.
                if (!cursor.moveToFirst()) {
                    // empty view active
                    adListView.setAdapter(new ConcatAdapter());
                } else {
                    // data present, use the concat adapter
                    adListView.setAdapter(concatAdapter);
                }

                // The cursor is swapped in either way, so the category adapter is current when the
                // headers come back.
                listAdapter.swapCursor(cursor);
                adListView.setEmptyState(0);
                break;
        }
    }

    /**
     * A loader is reset, if relevant, empty the data
     *
     * @param loader    the loader
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        if (listAdapter != null) {
            listAdapter.swapCursor(null);
        }
    }

    //----------------------------------------------------------------------------------------------
    // Lifecycle
    //----------------------------------------------------------------------------------------------
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(LayoutRes.categoryListFragment, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();

        // adListView is only set once loadContent has run with a view. Until then, start and stop
        // are skipped.
        if (adListView != null) {
            adListView.start();
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        if (adListView != null) {
            adListView.stop();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // loadContent needs the inflated view, so it runs here rather than in onCreate.
        loadContent();

        try {
            // try to bind self
            this.selectionListener = this;
        } catch (Exception ignore) {
            throw new ClassCastException(getParentFragment().toString() + " must implement OnCategorySelectedListener");
        }
    }
}
