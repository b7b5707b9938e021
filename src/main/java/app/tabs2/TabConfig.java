/*
 * Turns a JSON array of tab objects into an ordered list of TabItem and answers lookups over it.
 * Lookups cover either every tab or only tabs for which ArrayUtils.containsAll(types, tab types)
 * holds. An entry that cannot be read is logged and skipped, so list positions can differ from
 * positions in the JSON. The filtered methods use the same test in the same order, so a filtered
 * index means the same tab in countMatching, getTabFiltered and getTabNamesFiltered.
 */
package app.tabs2;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.util.AppLog;
import app.util.ArrayUtils;

public class TabConfig {

    protected List<TabItem> tabs;

    public TabConfig(JSONArray config) {

        tabs = new ArrayList<>();

        for (int i = 0; i < config.length(); i++) {

            try {

                JSONObject jsonOb = config.getJSONObject(i);

                // getString throws when tab_name is absent, which drops the whole entry. The opt*
                // reads instead fall back to "", 0 and false.
                String tab_name = jsonOb.getString("tab_name");
                String sql_table = jsonOb.optString("sql_table");
                String[] type;
                String style = jsonOb.optString("style");
                int maxDegree = jsonOb.optInt("max_degree");

                boolean forceLogin = jsonOb.optBoolean("force_login");

                String emptyViewTitle;
                // getString is used here rather than optString so that an absent key gives null
                // instead of an empty string.
                try {
                    emptyViewTitle = jsonOb.getString("empty_view_title");
                } catch (JSONException ex) {
                    emptyViewTitle = null;
                }

                String emptyViewSubtitle;
                try {
                    emptyViewSubtitle = jsonOb.getString("empty_view_subtitle");
                } catch (JSONException ex) {
                    emptyViewSubtitle = null;
                }

                // Spaces are stripped before splitting, so "news, events" becomes
                // {"news","events"}. With no type key the array is empty, never null.
                if (jsonOb.has("type")) {
                    String t = jsonOb.getString("type");
                    // remove spaces
                    t = t.replaceAll(" ", "");
                    type = t.split(",");
                } else {
                    type = new String[0];
                }

                tabs.add(new TabItem(type, sql_table, tab_name, style, maxDegree, forceLogin, emptyViewTitle, emptyViewSubtitle));
            } catch (JSONException e) {
                AppLog.verboseWithError("com.selbero.azimov.model.json.TabConfig", "TabConfig", e);
            }
        }
    }

    public int getCount() {
        return tabs.size();
    }

    /**
     * Counts the number of matching tabs based on the
     * list of types. If types is null, all tabs are counted.
     *
     * @param types The types to match, or null
     * @return The number of matching tabs
     */
    public int countMatching(String[] types) {
        // restrict by type
        if (types != null) {
            int count = 0;
            for (TabItem tab : tabs) {
                if (ArrayUtils.containsAll(types, tab.getTypes())) {
                    count++;
                }
            }
            return count;
        }
        return tabs.size();
    }

    public TabItem getTab(int index) {
        return tabs.get(index);
    }

    /**
     * Walks the tabs, counting only matches, and returns the index-th match. For example, with
     * matches at positions 1 and 3, index 1 returns the tab at position 3. When types is null, or
     * fewer than index+1 tabs match, the plain list position index is used instead.
     */
    public TabItem getTabFiltered(int index, String[] types) {
        if (types != null) {
            int offset = 0;
            for (TabItem tab : tabs) {
                if (ArrayUtils.containsAll(types, tab.getTypes())) {
                    if (offset == index) {
                        return tab;
                    } else {
                        offset++;
                    }
                }
            }
        }

        return tabs.get(index);
    }

    public String getTabName(int index) {
        return getTabNames()[index];
    }

    /**
     * When at least index+1 tabs match, the loop stops with offset equal to index, and the name is
     * read from the filtered names array.
     */
    public String getTabNameFiltered(int index, String[] types) {
        if (types != null) {
            int offset = 0;
            for (TabItem tab : tabs) {
                if (ArrayUtils.containsAll(types, tab.getTypes())) {
                    if (offset == index) {
                        break;
                    } else {
                        offset++;
                    }
                } else {
                    continue;
                }
            }
            return getTabNamesFiltered(types)[offset];
        }

        return getTabNames()[index];
    }

    public String[] getTabNames() {
        String[] names = new String[tabs.size()];
        for (int i = 0; i < tabs.size(); i++) {
            names[i] = tabs.get(i).getTabName();
        }
        return names;
    }

    public String[] getTabNamesFiltered(String[] types) {

        // The array is sized with the same matching test used in the loop below, so offset never
        // passes its length.
        int count = countMatching(types);

        String[] names = new String[count];

        int offset = 0;
        for (TabItem tab : tabs) {
            if (ArrayUtils.containsAll(types, tab.getTypes())) {
                names[offset] = tab.getTabName();
                offset++;
            }
        }

        return names;
    }

    /**
     * Name comparison ignores case and returns the first hit as an unfiltered position, or -1 when
     * no tab has that name.
     */
    public int indexOfTab(String tabName) {
        for (int i = 0; i < tabs.size(); i++) {
            TabItem tab = tabs.get(i);
            if (tab.getTabName().equalsIgnoreCase(tabName)) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Holds one parsed tab entry. getTypes returns the stored array itself, so a caller changing
     * it alters later matching.
     */
    public static class TabItem {

        private String[] types;
        private String sqlTable;
        private String tabName;

        private final String style;
        private final int maxDegree;
        private final boolean forceLogin;

        private final String emptyViewTitle;
        private final String emptyViewSubtitle;

        public TabItem(String[] types, String sqlTable, String tabName, String style, int maxDegree, boolean forceLogin, String emptyViewTitle, String emptyViewSubtitle) {
            this.types = types;
            this.sqlTable = sqlTable;
            this.tabName = tabName;
            this.style = style;
            this.maxDegree = maxDegree;
            this.forceLogin = forceLogin;
            this.emptyViewTitle = emptyViewTitle;
            this.emptyViewSubtitle = emptyViewSubtitle;
        }

        public String getEmptyViewSubtitle() {
            return emptyViewSubtitle;
        }

        public String getEmptyViewTitle() {
            return emptyViewTitle;
        }

        public int getMaxDegree() {
            return maxDegree;
        }

        public String getStyle() {
            return style;
        }

        public String getTabName() {
            return tabName;
        }

        public String getSqlTable() {
            return sqlTable;
        }

        public String[] getTypes() {
            return types;
        }

        public boolean isForceLogin() {
            return forceLogin;
        }
    }
}
