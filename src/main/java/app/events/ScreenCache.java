/*
 * Resolves screen settings (title, parameter values and tabs) for a navigation target from the
 * screen table. A lookup first checks screensByUri, which holds configs already resolved for an
 * exact uri. Otherwise findScreen chooses among the rows for the target's path, either from
 * screensByPath once loadCache has filled it, or by querying the database directly. Among rows for
 * one path, the row whose unique params match most of the target's params wins, and rows without
 * unique params serve as the fallback. The instance is a lazily created singleton that reset
 * discards.
 */
package app.events;

import android.database.Cursor;
import android.net.Uri;

import app.config.AppConfig;
import app.util.AppLog;
import app.util.AppUtil;
import app.util.CursorUtil;
import app.util.SqlQuery;
import app.util.SqliteDB;

import com.pritelor.core.model.DebugSettings;
import com.pritelor.core.model.ScreenConfig;
import com.pritelor.core.model.ScreenItem;
import com.selbero.azimov.model.DatabaseAccess;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.sqlcipher.database.SQLiteException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * look up any screens based on path, or full uri.
 */
public class ScreenCache {

    private static final String TAG = "ScreenHelper";
    /**
     * Column order matters: readScreen reads positions 0 to 3, plus 4 for tabs.
     */
    private static final String[] SIMPLE_PROJECTION =
            new String[]{"path", "title", "unique_params", "uri_params"};
    private static final String[] TABS_PROJECTION =
            new String[]{"path", "title", "unique_params", "uri_params", "tabs"};
    private static ScreenCache instance;
    /**
     * Keyed by full uri string; only queryScreen adds entries, so matches found through
     * screensByPath are resolved again on each call.
     */
    private final HashMap<String, ScreenConfig> screensByUri = new HashMap<>();
    /**
     * Filled by loadCache; each path maps to all its rows in query order, and access is guarded by
     * synchronizing on this map.
     */
    private final HashMap<String, List<ScreenItem>> screensByPath = new HashMap<>();
    /**
     * Holds the configured white-list url params; every ScreenConfig built here receives this set.
     */
    private Set<String> excludedParams = new HashSet<>();
    private boolean cacheLoaded = false;

    /**
     * A null white list leaves the set empty.
     */
    private ScreenCache() {
        String[] whiteListParams = AppConfig.getWhiteListUrlParams();
        int index = 0;
        while (whiteListParams != null && index < whiteListParams.length) {
            excludedParams.add(whiteListParams[index]);
            index++;
        }
    }

    /**
     * The next getInstance builds a new instance, with empty maps and the white list read again.
     */
    public static void reset() {
        instance = null;
    }

    private String getCachedId(Uri uri) {
        ScreenConfig config = getCachedScreen(uri);
        if (config == null) {
            return null;
        }
        return config.getScreenName();
    }

    private ScreenConfig findScreen(Nav nav) {
        // Memory is used once loadCache finished, or when it stored some paths before failing;
        // otherwise every call queries the database.
        if (cacheLoaded || !this.screensByPath.isEmpty()) {
            String path = nav.getPath();
            List<ScreenItem> candidates = new LinkedList<>();
            ScreenConfig out = null;
            synchronized (this.screensByPath) {
                List<ScreenItem> screens = this.screensByPath.get(path);
                if (screens == null) {
                    return null;
                }
                // The candidates are copied under the lock, so the scan runs without holding it
                // while loadCache may still be adding rows.
                candidates.addAll(screens);
            }
            // Starting at -1 lets the first candidate scoring 0 or more be taken. A row with
            // unique params replaces the pick only with strictly more matches, so ties keep the
            // earlier row; a row without them replaces it while the best count is 0 or less. E.g.
            // A with unique params matching 0 followed by B with none gives B, while A matching 2
            // followed by B gives A.
            int matchCount = -1;
            for (ScreenItem cursor : candidates) {
                if (cursor.getUniqueParams() != null) {
                    int countMatches = nav.countMatchingParams(cursor.getUniqueParams());
                    if (countMatches > matchCount) {
                        out = new ScreenConfig(nav, this.excludedParams, cursor);
                        matchCount = countMatches;
                    }
                } else if (matchCount <= 0) {
                    out = new ScreenConfig(nav, this.excludedParams, cursor);
                    matchCount = 0;
                }
            }
            return out;
        }
        return queryScreen(nav);
    }

    private ScreenConfig queryScreen(Nav nav) {
        ScreenConfig out = null;
        String path = nav.getPath();
        Cursor cursor = null;
        SqliteDB db = DatabaseAccess.getDatabaseWrapper();
        // No database or an empty path returns null without querying.
        if (db == null || !AppUtil.hasText(path)) {
            return null;
        }
        try {

            // The rows for this path are scored the same way findScreen scores cached rows.
            SqlQuery query = this.buildQuery(db).appendWithArgs(" path = ? ", path).build();
            cursor = db.rawQueryFrom(query);
            int matchCount = -1;
            while (cursor.moveToNext()) {
                ScreenItem cursor2 = readScreen(cursor);
                if (cursor2 != null) {
                    if (cursor2.getUniqueParams() != null) {
                        int countMatches = nav.countMatchingParams(cursor2.getUniqueParams());
                        if (countMatches > matchCount) {
                            matchCount = countMatches;
                            out = new ScreenConfig(nav, this.excludedParams, cursor2);
                        }
                    } else if (matchCount <= 0) {
                        matchCount = 0;
                        out = new ScreenConfig(nav, this.excludedParams, cursor2);
                    }
                }
            }
            // Only a found config is cached, under the target's full uri; a miss queries again
            // next time.
            if (out != null) {
                this.screensByUri.put(nav.toUri().toString(), out);
            }
        } catch (SQLiteException sqliteEx) {
            // An SQLite error is logged, and any match found before it is returned without being
            // cached.
            AppLog.verbose(TAG, sqliteEx.getMessage());
        } finally {
            CursorUtil.closeQuietly(cursor);
        }

        return out;
    }

    /**
     * Created lazily on first use, with no synchronization.
     */
    public static ScreenCache getInstance() {
        if (instance == null) {
            instance = new ScreenCache();
        }
        return instance;
    }

    private ScreenConfig getCachedScreen(Uri uri) {
        return this.screensByUri.get(uri.toString());
    }

    private SqlQuery.Builder buildQuery(SqliteDB db) {
        String[] projection;
        // Screen tables without a tabs column get the four-column projection.
        if (SqliteDB.fieldExistsOn(db, "screen", "tabs")) {
            projection = TABS_PROJECTION;
        } else {
            projection = SIMPLE_PROJECTION;
        }

        return new SqlQuery.Builder().table("screen").columns(projection);
    }

    /**
     * Returns null for a row with no path, and callers skip it; bad unique-params or tabs JSON is
     * logged and left null, so the row still loads.
     */
    private ScreenItem readScreen(Cursor cursor) {
        String path = cursor.getString(0);
        if (path == null) {
            return null;
        }
        String title = cursor.getString(1);
        if (DebugSettings.getInstance().isDebugEnabled() &&
                title == null) {
            AppLog.error(TAG, "Path " + path + " has no title");
        }
        JSONObject uniqueParams = null;
        String uniqueJsonString = cursor.getString(2);
        if (AppUtil.hasText(uniqueJsonString)) {
            try {
                uniqueParams = new JSONObject(uniqueJsonString);
            } catch (JSONException e) {
                AppLog.verbose(TAG, e.getMessage());
            }

        }
        String uriParams = cursor.getString(3);
        // Column 4 is read only when the projection includes it; otherwise there are no tabs.
        String jsonString = cursor.getColumnCount() > 4 ? cursor.getString(4) : null;
        JSONArray tabs = null;
        if (AppUtil.hasText(jsonString)) {
            try {
                tabs = new JSONArray(jsonString);
            } catch (JSONException e2) {
                AppLog.verbose(TAG, "Invalid query tabs" + path);
            }

        }
        return new ScreenItem(path, title, uniqueParams, uriParams, tabs);
    }

    public Map<String, String> getParams(Nav nav) {
        ScreenConfig config = getCachedScreen(nav.toUri());
        if (config == null) {
            config = findScreen(nav);
        }
        // An unknown screen yields a new empty map rather than null.
        return config == null ? new HashMap<>() : config.getValues();
    }

    public JSONArray getTabs(Nav nav) {
        ScreenConfig config = getCachedScreen(nav.toUri());
        if (config == null) {
            config = findScreen(nav);
        }
        // An unknown screen yields null tabs.
        return config != null ? config.getItems() : null;
    }

    public String getTitle(Nav nav) {
        // Tries the uri cache first, then the path lookup; the result is null when no screen
        // matches.
        String out = getCachedId(nav.toUri());
        if (out == null) {
            ScreenConfig config = findScreen(nav);
            if (config != null) {
                out = config.getScreenName();
            }
        }
        return out;
    }

    /**
     * Reads the whole screen table in one query and groups the rows by path; cacheLoaded becomes
     * true only if every row was read without an SQLite error, and lists built before an error
     * stay in place.
     */
    public void loadCache() {
        SqliteDB db = DatabaseAccess.getDatabaseWrapper();
        if (db != null) {
            SqlQuery query = this.buildQuery(db).build();
            Cursor cursor = null;
            try {
                cursor = db.rawQueryFrom(query);
                while (cursor.moveToNext()) {
                    ScreenItem item = this.readScreen(cursor);
                    if (item != null) {

                        String path = item.getPath();
                        synchronized (screensByPath) {
                            List<ScreenItem> items = screensByPath.get(path);
                            if (items == null) {
                                items = new LinkedList<>();
                                screensByPath.put(path, items);
                            }
                            items.add(item);
                        }

                    }

                }
                cacheLoaded = true;
            } catch (SQLiteException sqliteEx) {
                AppLog.verbose(TAG, "Error caching screen table items: " + sqliteEx.getMessage());
            } finally {
                CursorUtil.closeQuietly(cursor);
            }
        }
    }
}
