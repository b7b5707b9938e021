/*
 * Turns the search Nav's JSON tab configuration into the list of result tabs that
 * SearchTabsAdapter shows. setupTabs keeps an entry only if its URL has the path /search_results,
 * it defines no tabs of its own, it ends up with a title, and the product formatter can build a
 * fragment for it. It then hands the kept tabs to the adapter, refreshes the tab strip and selects
 * a tab.
 */
package search;

import android.net.Uri;

import androidx.viewpager.widget.ViewPager;

import com.pritelor.core.model.ProductCore;
import com.selbero.azimov.view.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.events.Nav;

import app.util.AppLog;
import app.util.AppUtil;

/**
 * Simple search tabs controller
 */
public class SearchTabsController {

    private JSONArray tabsConfig;

    /**
     * Implicitly create a search tabs controller
     */
    public SearchTabsController(Nav search) {

        // The configuration is read once, at construction; setupTabs calls length() on it, so it
        // must not be null.
        tabsConfig = search.getSearchTabs();

    }

    /**
     * Setup the tabs
     *
     * @param adapter the adapter
     * @param viewPager the view pager
     * @param strip the PST
     */
    public void setupTabs(SearchTabsAdapter adapter, ViewPager viewPager, PagerSlidingTabStrip strip) {

        int selectedIndex = 0;

        List<Nav> tabs = new ArrayList<>();
        for (int i = 0; i < tabsConfig.length(); i++) {
            try {

                JSONObject tabObject = tabsConfig.getJSONObject(i);
                String url = tabObject.getString("url");
                String title = tabObject.optString("title", null);
                // optBoolean returns false when the selected key is missing.
                boolean selected = tabObject.optBoolean("selected");

                Nav tab = new Nav(Uri.parse(url));
                if(!"/search_results".equals(tab.getPath())) {

                    // Only search_results are allowed in search tabs
                    AppLog.verbose("SearchTabsController", "Only /search_results are allowed as tabs within search.");
                    continue;

                }

                if(tab.hasSearchTabs() || tab.hasTabs()) {

                    // No tabs nested inside of tabs
                    AppLog.verbose("SearchTabsController", "Warning: Config attempting to load tabs recursively inside of tabs -- please don't do this!");
                    continue;

                }

                // Override used
                if(title != null) {

                    // A title from the configuration overrides whatever title the Nav derives from
                    // its URL.
                    tab.setTitle(title);

                }

                // Do not allow broken entities
                if(!AppUtil.hasText(tab.getTitle()) || ProductCore.getInstance().createFormatter().createFragment(tab) == null) {

                    continue;

                }

                tabs.add(tab);
                if(selected) {

                    // The index counts kept tabs, not configuration entries, and if several tabs
                    // are selected the last one wins. For example, with entries 0 to 3, entry 1
                    // dropped and entry 3 selected, the index is 2.
                    selectedIndex = tabs.size() - 1;

                }

            } catch (JSONException e) {
                // A malformed entry is logged and skipped, and the loop goes on with the next
                // entry.
                AppLog.verbose("SearchTabsController", "Invalid Json for tab: " + tabsConfig.optString(i));
            }
        }

        adapter.setTabs(tabs);
        strip.notifyDataSetChanged();
        // When no tab is selected, or the list is empty, the index stays at 0.
        viewPager.setCurrentItem(selectedIndex);

    }

}
