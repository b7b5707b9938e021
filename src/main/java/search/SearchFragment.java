/*
 * Hosts a SearchView in the options menu and a ViewPager of search result tabs, and pushes the
 * typed query into the result fragment of the current tab. The tab list comes from a
 * SearchTabsController built from the fragment's Nav, or from a default /search Nav, and is laid
 * out in onViewCreated. The adapter's tabs-ready callback, page changes, typing and submits all
 * lead to searchHandler, which on message 1 sends searchText to the current tab. The query is kept
 * across recreation in the saved state bundle and is written back into the SearchView when the
 * menu is created or the fragment resumes.
 */
package search;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.selbero.azimov.view.PagerSlidingTabStrip;

import java.util.List;

import app.config.AppConfig;

import app.ui.details.FragmentHost;

import app.events.Nav;

import app.model.types.FragmentMode;

import app.res2.LayoutRes;
import app.res2.ResourceIds;


import app.screens2.BaseFragment;

import app.util.AppUtil;
import app.util.TabStripStyler;

/**
 * Fragment that hosts the search view and the search result tabs
 */
public class SearchFragment extends BaseFragment
        implements ViewPager.OnPageChangeListener, SearchView.OnQueryTextListener, SearchTabsAdapter.TabsListener {

    /**
     * Search Fragment Extras
     */
    private final String searchTextKey = SearchFragment.class.getName() + ".EXTRA_SEARCH_TEXT";

    protected ViewPager viewPager;
    protected PagerSlidingTabStrip tabStrip;
    protected SearchTabsController tabsController;
    protected SearchTabsAdapter tabsAdapter;
    protected SearchView searchView;

    // Search text that was being searched
    protected String searchText = "";

    // Dynamic search handling (prevent searches to occur too often); message 1 runs the search
    @SuppressLint("HandlerLeak") protected final Handler searchHandler = new Handler(Looper.myLooper()) {

        // Runs on the looper of the thread that created the fragment. A text shorter than the
        // configured minimum is sent as an empty query; for example, with a minimum of 3, "ab"
        // clears the tab's query while "abc" sets it.
        @Override
        public void handleMessage(Message msg) {

            if (msg.what == 1) {

                // This is null until the adapter has instantiated the page, and in that case the
                // message does nothing. The lookup also turns on auto-load for the fragment it
                // returns.
                app.search.SearchFragment current = tabsAdapter.getSearchFragment(viewPager.getCurrentItem());
                if (current != null) {

                    String searchString = searchText;
                    if (searchString == null || searchString.length() < AppConfig.getSearchMinimumCharacterLength()) {
                        searchString = "";
                    }
                    current.setQuery(searchString);

                }

            }

        }

    };

    /**
     * Refresh the current tab
     */
    private void refreshCurrentTab() {

        // The search is re-run through the page-selected path so the current tab gets the query.
        onPageSelected(viewPager.getCurrentItem());

    }

    /**
     * Submit the given query
     *
     * @param query the query to set
     */
    private void submitQuery(String query) {

        // Passing false for submit keeps onQueryTextSubmit from firing; the search runs once,
        // through searchNow.
        searchView.setQuery(query, false);
        searchView.setIconified(false);
        searchView.clearFocus();
        searchNow();

    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // Do nothing
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Do nothing
    }

    @Override
    public void onPageSelected(int position) {
        // Refresh the tab
        app.search.SearchFragment fragment = tabsAdapter.getSearchFragment(position);
        if(fragment != null) {

            // Switching tabs re-sends the current query to the newly selected tab right away, with
            // no delay.
            searchNow();

        }

    }

    /**
     * The adapter fires this once, after its first update.
     */
    @Override
    public void onTabsReady() {

        // Delay this to ensure that views are fully attached
        viewPager.post(this::refreshCurrentTab);

    }

    @Override
    public boolean onQueryTextChange(String newText) {

        searchText = newText;
        // The configured delay is multiplied by 1000 to get milliseconds; for example, 0.5 becomes
        // 500 ms. Each keystroke cancels the pending message, so only the last change within that
        // window triggers a search.
        searchDelayed((long)(1000.0f * AppConfig.getSearchAutomaticExecutionDelay()));
        return true;

    }

    /**
     * The query typed last, which a tab applies when its list is set up
     */
    public String getCachedQuery() {

        return searchText;

    }

    /**
     * Cancel the pending search if one is scheduled
     */
    protected void cancelPendingSearch() {

        // Message 1 is the only message this handler acts on, so removing it drops any queued
        // search.
        searchHandler.removeMessages(1);

    }

    /**
     * Schedule a search to happen now
     */
    protected void searchNow() {

        cancelPendingSearch();
        // The earlier message is removed before a new one is sent, so at most one search is
        // queued.
        searchHandler.sendEmptyMessage(1);

    }

    /**
     * Search with delay
     *
     * @param delay the delay in milliseconds
     */
    protected void searchDelayed(long delay) {

        cancelPendingSearch();
        searchHandler.sendEmptyMessageDelayed(1, delay);

    }

    @Override
    public boolean onQueryTextSubmit(String query) {

        searchText = query;
        searchNow();
        // Returning false lets the SearchView carry out its default submit action after the query
        // has been sent to the tab.
        return false;

    }

    /**
     * Restore the query
     *
     * @param query the query
     */
    protected void restoreQuery(String query) {

        // Blank queries are not restored. The submit is posted to the SearchView's queue, so it
        // runs after the current callback returns.
        if(searchView != null && AppUtil.hasText(query)) {

            searchView.post(() -> SearchFragment.this.submitQuery(query));

        }

    }

    @Override
    public boolean handleBackPress() {

        // Try to find a page
        FragmentHost fragmentHost = tabsAdapter.getSearchFragment(viewPager.getCurrentItem());
        // The current tab's fragment gets the back press first; only without one does the base
        // class handle it.
        if(fragmentHost != null) {

            return fragmentHost.handleBackPress();

        }

        // Default
        return super.handleBackPress();

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        // Fetch the configuration
        Nav tab = getStatusHolder();
        // Without a status Nav, a default /search Nav supplies the tab configuration and the
        // initial query.
        if(tab == null) {

            tab = new Nav("/search");

        }
        tabsController = new SearchTabsController(tab);

        // Saved state takes priority over the Nav's query, so text typed before recreation is
        // kept.
        if(savedInstanceState != null) {

            searchText = savedInstanceState.getString(searchTextKey, searchText);

        } else {

            searchText = tab.getSearchQuery();

        }

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        super.onCreateOptionsMenu(menu, inflater);

        MenuItem item = menu.findItem(ResourceIds.menuSearch);
        if(item != null) {

            searchView = (SearchView)item.getActionView();
            if(searchView != null) {

                // A null searchable info means the view does not use a configured searchable;
                // queries reach the tabs only through this fragment's listener.
                searchView.setSearchableInfo(null);
                searchView.setOnQueryTextListener(this);

                if(AppUtil.hasText(searchText)) {

                    restoreQuery(searchText);

                }

            }

        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(LayoutRes.fragmentSearch, container, false);

    }

    @Override
    public void onPause() {

        super.onPause();
        // While the fragment is paused, queued searches are dropped and the listener is detached,
        // so text changes start no searches.
        cancelPendingSearch();
        if(searchView != null) {

            searchView.setOnQueryTextListener(null);

        }

    }

    @Override
    public void onResume() {

        super.onResume();
        if(searchView != null) {

            // The listener is reattached after a pause; the query is restored only when
            // there is text.
            searchView.setOnQueryTextListener(this);
            // restoreQuery itself ignores blank text, so resuming with an empty query leaves the
            // view as it is.
            restoreQuery(searchText);

        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);
        // The text is saved under this fragment's own key and read back in onCreate.
        outState.putString(searchTextKey, searchText);

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        viewPager = (ViewPager)view.findViewById(ResourceIds.viewPager);
        tabStrip = (PagerSlidingTabStrip)view.findViewById(ResourceIds.tabStrip);

        // The child fragment manager is used so the tab fragments belong to this fragment, and so
        // applyOptions can find them.
        tabsAdapter = new SearchTabsAdapter(getChildFragmentManager());
        tabsAdapter.setListener(this);
        viewPager.setAdapter(tabsAdapter);
        viewPager.addOnPageChangeListener(this);
        tabStrip.setViewPager(viewPager);
        tabStrip.setShouldExpand(true);
        TabStripStyler.applyDefaultStyle(tabStrip);

        // Setup the tabs
        tabsController.setupTabs(tabsAdapter, viewPager, tabStrip);

    }

    @Override
    public void applyOptions(FragmentMode fragmentMode) {

        super.applyOptions(fragmentMode);
        List<Fragment> children = getChildFragmentManager().getFragments();
        // The mode is passed on to each child fragment that is a FragmentHost, which includes the
        // result tabs.
        for(Fragment child : children) {

            if(child instanceof FragmentHost) {

                ((FragmentHost)child).applyOptions(fragmentMode);

            }

        }

    }

}
