/*
 * Turns the tabs JSON array taken from a Nav into pager pages. Each entry's "url" becomes a Nav,
 * titled from "title" when that is present. Malformed entries, nested tab containers, untitled
 * entries and entries whose Nav creates no fragment are skipped. The remaining Navs go to the
 * adapter, the strip is told to redraw, and the pager moves to the last kept entry flagged
 * "selected", or to 0.
 */
package app.controller;

import android.net.Uri;

import androidx.viewpager.widget.ViewPager;

import com.selbero.azimov.view.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import adapters.PageFragmentAdapter;

import app.events.Nav;
import app.util.AppLog;
import app.util.AppUtil;

/**
 * Controller for a TabBar item -- reads configuration info for the tabs and populates the UI.
 */
public class TabConfigLoader {

    private static final String TAG = "GenericTabsController";

    private JSONArray tabsJson;

    public TabConfigLoader(Nav nav) {
        this.tabsJson = nav.getTabs();
    }

    public void loadTabs(PageFragmentAdapter adapter, ViewPager pager, PagerSlidingTabStrip strip) {

        // Load tab info
        List<Nav> nav = new ArrayList<Nav>();
        // Indexes the kept list, not the JSON array. Example: entry 0 dropped and entry 1 selected
        // gives selection 0; the last selected entry wins.
        int selection = 0;

        for (int i = 0; i < this.tabsJson.length(); i++) {
            try {
                JSONObject json = this.tabsJson.getJSONObject(i);
                String urlStr = json.getString("url");
                // A null default means a missing title leaves the Nav's own title in place.
                String label = json.optString("title", null);
                boolean selected = json.optBoolean("selected");

                final Nav n = new Nav(Uri.parse(urlStr));

                if (n.hasTabs()) {
                    String message = "Warning: Config attempting to load tabs recursively inside of tabs -- please don't do this!";
                    AppLog.error(TAG, message);
                    continue;
                }

                if (label != null) {
                    n.setTitle(label);
                }

                // Throw away tabs without any label or contents

                if (!AppUtil.hasText(n.getTitle())) {
                    // Checked after the label is applied, so a Nav with no title of its own and no
                    // "title" key is dropped.
                    continue;
                }

                // The fragment is created only to test that this Nav can produce one; the returned
                // fragment is not kept.
                if (n.createFragment() != null) {

                    nav.add(n);
                    if (selected) {
                        selection = nav.size() - 1;
                    }
                }


            } catch (JSONException e) {
                // Thrown when an entry is not an object or lacks "url"; that entry is logged and
                // skipped.
                AppLog.verbose(TAG, "Invalid Json for tab: " + tabsJson.optString(i));
            }
        }

        // Set the tabs

        adapter.setPages(nav);

        // Tell the tabstrip it can populate itself

        strip.notifyDataSetChanged();

        // Make sure we're at the desired starting position

        pager.setCurrentItem(selection);
    }

}
