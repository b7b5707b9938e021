package search;

import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

import app.events.Nav;


import app.util.AppUtil;

/**
 * Pager adapter for search result tabs; it remembers fragment tags by position so that the live
 * fragments can be looked up later.
 */
public class SearchTabsAdapter extends FragmentPagerAdapter {

    private final SparseArray<String> tabTags = new SparseArray<>();
    private final FragmentManager fragmentManager;

    private TabsListener listener;
    private List<Nav> tabs = new ArrayList<>();
    private boolean notified = false;

    /**
     * Implicitly create a search tabs adapter
     *
     * @param fragmentManager the FM
     */
    public SearchTabsAdapter(FragmentManager fragmentManager) {

        super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.fragmentManager = fragmentManager;

    }

    /**
     * Get the tab at the index
     *
     * @param position the position
     * @return {@link Nav}
     */
    public Nav getTab(int position) {

        // Returns null for an out-of-range position rather than throwing.
        return (position >= 0 && position < tabs.size()) ? tabs.get(position) : null;

    }

    /**
     * Set the tabs listener
     *
     * @param listener the listeners
     */
    public void setListener(TabsListener listener) {

        this.listener = listener;

    }

    /**
     * Set the tabs
     *
     * @param tabs the tabs (can be null)
     */
    public void setTabs(List<Nav> tabs) {

        if(tabs != null) {

            // The caller's list is kept as-is, not copied, so later changes to that list affect
            // the adapter.
            this.tabs = tabs;

        } else {

            // A null argument clears the current list, which may be a list the caller passed in
            // before.
            this.tabs.clear();

        }

        // The pager has to be told the data changed so it rebuilds its pages.
        notifyDataSetChanged();

    }

    @Override
    public void finishUpdate(ViewGroup container) {

        super.finishUpdate(container);

        // Notify the listener once, after the first update
        if(!notified) {

            notified = true;
            if(listener != null) {

                listener.onTabsReady();

            }

        }

    }

    @Override
    public int getCount() {

        return tabs.size();

    }

    @Override
    public CharSequence getPageTitle(int position) {

        Nav tab = getTab(position);
        // An out-of-range position gets an empty title.
        return tab == null ? "" : tab.getTitle();

    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        // The tag is recorded for every instantiated page, restored ones included, so that
        // getSearchFragment can find them.
        Fragment fragment = (Fragment)super.instantiateItem(container, position);
        if(fragment != null) {

            tabTags.put(position, fragment.getTag());

        }
        return fragment;

    }

    @Override
    public Fragment getItem(int position) {

        Nav tab = getTab(position);
        if(tab != null) {

            Fragment fragment = tab.createFragment();
            // Any fragment that is not an app.search.SearchFragment becomes null.
            return (fragment instanceof app.search.SearchFragment) ? fragment : null;

        }

        return null;

    }

    /**
     * Get the search results fragment at the given position
     *
     * @param position the position
     * @return {@link app.search.SearchFragment}
     */
    public app.search.SearchFragment getSearchFragment(int position) {

        // Positions not yet instantiated have no tag and give null.
        String tag = tabTags.get(position);
        if(AppUtil.hasText(tag)) {

            Fragment fragment = fragmentManager.findFragmentByTag(tag);
            if(fragment instanceof app.search.SearchFragment) {

                ((app.search.SearchFragment)fragment).setAutoLoad(true);
                // This lookup has a side effect: the fragment is marked as needing a refresh.
                return (app.search.SearchFragment)fragment;

            }

        }

        return null;

    }

    public interface TabsListener {

        void onTabsReady();

    }

}
