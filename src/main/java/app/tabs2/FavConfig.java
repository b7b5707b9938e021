/*
 * Builds once and caches a TabConfig of favorite tabs from AppConfig.getFavTabs(). Entries lacking
 * a style are first given "fav", and a single placeholder tab is used when no array comes back.
 * resetInstance() drops the cache so the next getInstance() rebuilds from current config.
 * isFavorite() asks whether a type belongs to a tab styled "fav" or "meeting".
 */
package app.tabs2;

import app.config.AppConfig;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.util.AppLog;

/**
 * Special tab config for the favorite items.
 */
public class FavConfig extends TabConfig {

    private static FavConfig instance;

    private FavConfig(JSONArray config) {
        super(config);
    }

    /**
     * Mutates the given array in place, so the entries in the array AppConfig returned also gain
     * the style key.
     */
    private static void addBackSupport(JSONArray tabsJson) {
        for (int i = 0; i < tabsJson.length(); i++) {
            try {
                JSONObject jsonObject = tabsJson.getJSONObject(i);
                if (!jsonObject.has("style")) {
                    jsonObject.put("style", "fav");
                }
            } catch (JSONException e) {
                // A failing entry is logged and left as is; the loop goes on to the next index.
                AppLog.debugWithError("com.selbero.azimov.model.json.FavConfig", "addBackSupport", e);
            }
        }
    }

    public static void resetInstance() {
        instance = null;
    }

    public static FavConfig getInstance() {
        if (instance == null) {
            JSONArray tabsJson = AppConfig.getFavTabs();
            if (tabsJson != null) {
                addBackSupport(tabsJson);
            }
            // Only reached when config returned null, so the placeholder is one tab with blank
            // type and table.
            if (tabsJson == null) {
                try {
                    tabsJson = new JSONArray("[{\"tab_name\":\"Json is wrong\",\"type\":\"\",\"sql_table\":\"\",\"style\": \"fav\"}]");
                } catch (JSONException e) {
                    AppLog.debugWithError("com.selbero.azimov.model.json.FavConfig", "getInstance", e);
                }
            }
            instance = new FavConfig(tabsJson);
        }
        return instance;
    }

    public boolean isFavorite(String type) {
        for (TabItem tab : tabs) {
            for (String t : tab.getTypes()) {
                // Type comparison ignores case, and the style must also match: a tab with type
                // "Event" and style "list" gives false for "event", while the same tab styled
                // "meeting" gives true.
                if (t.equalsIgnoreCase(type) && ("fav".equals(tab.getStyle()) || "meeting".equals(tab.getStyle()))) {
                    return true;
                }
            }
        }
        return false;
    }
}
