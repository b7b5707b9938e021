/*
 * Builds a tab screen from the "tabs" JSON array of the fragment's navigation: each usable entry
 * becomes a Nav, and each Nav becomes one pager page with a tab in the strip. onViewCreated
 * filters the entries and works out which page opens first. TabsPagerAdapter then asks each Nav
 * for its fragment and title. With no navigation the array is empty and the pager has no pages.
 */
package app.screens2;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.selbero.azimov.view.PagerSlidingTabStrip;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import app.events.Nav;
import app.res2.LayoutRes;
import app.res2.ResourceIds;

/**
 * The screen of a /tabs route: one page a tab of the navigation's "tabs" ({"url", "title",
 * "selected"} each), the selected one shown first.
 */
public class PagerTabsFragment extends app.screens2.BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(LayoutRes.mainTabs, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        List<Nav> tabs = new ArrayList<>();
        // Counts positions in the filtered list, not the JSON array. For entries [no url, A, B
        // selected], selected becomes 1. If several entries are selected the last one wins; if
        // none is, the first page shows.
        int selected = 0;
        Nav nav = getStatusHolder();
        JSONArray items = nav != null ? nav.getTabs() : new JSONArray();
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.optJSONObject(i);
            // Entries that are not objects or lack a url are skipped and take no page.
            if (item == null || !item.has("url")) {
                continue;
            }
            Nav tab = new Nav(Uri.parse(item.optString("url")));
            // No tabs nested inside of tabs
            if (tab.hasTabs()) {
                continue;
            }
            // Without a title key the Nav keeps whatever title it has from its url.
            if (item.has("title")) {
                tab.setTitle(item.optString("title"));
            }
            if (item.optBoolean("selected")) {
                selected = tabs.size();
            }
            tabs.add(tab);
        }
        ViewPager viewPager = (ViewPager) view.findViewById(ResourceIds.viewPager);
        viewPager.setAdapter(new TabsPagerAdapter(getChildFragmentManager(), tabs));
        PagerSlidingTabStrip strip = (PagerSlidingTabStrip) view.findViewById(ResourceIds.tabStrip);
        app.util.TabStripStyler.applyDefaultStyle(strip);
        strip.setViewPager(viewPager);
        strip.setShouldExpand(true);
        // Runs after the adapter and the strip are attached, so the strip follows the jump to the
        // selected page.
        viewPager.setCurrentItem(selected);
    }

    /**
     * One page a tab, made by the tab's navigation.
     */
    public static class TabsPagerAdapter extends FragmentPagerAdapter {
        private final List<Nav> tabs;

        public TabsPagerAdapter(FragmentManager fragmentManager, List<Nav> tabs) {
            // The 1 is FragmentPagerAdapter's BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT: only the page
            // on screen is resumed, and the others stay started.
            super(fragmentManager, 1);
            this.tabs = tabs;
        }

        @Override
        public int getCount() {
            return tabs.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabs.get(position).getTitle();
        }

        @Override
        public Fragment getItem(int position) {
            return tabs.get(position).createFragment();
        }
    }
}
