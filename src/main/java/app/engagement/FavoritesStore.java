/*
 * Keeps each profile's favorite event types in the IndexFavorites table, where active 0 means
 * removed and 1 or more is a favorite tier. Two flags, synchronised and synchronised_ext, record
 * whether a row has gone through each sync path. Writes go through upsertFavorite, setActive and
 * removeFavorite, and queryUnsynced and queryUnsyncedExt return the rows whose flag is 0;
 * markSynced sets the first flag afterwards. Reads return single values or comma-joined serial
 * lists, and getTieredEventTypes feeds these lists into a SQL loader that orders event types by
 * tier.
 */
package app.engagement;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.pritelor.core.model.AppInfoProvider;
import com.pritelor.core.model.ProductCore;
import com.selbero.azimov.Controller;
import com.selbero.azimov.model.EventType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;

import net.sqlcipher.database.SQLiteDatabase;

import app.config.AppConfig;
import app.events.RankedFavoritePresenter;
import app.util.ArrayUtils;
import app.util.DateUtil;
import app.util.SqlCursorLoader;
import app.util.SqlQuery;

public class FavoritesStore extends EventDataTable {
    /**
     * Returns the current profile's rows still waiting for the main sync. The caller owns the
     * returned cursor and closes it.
     */
    public static Cursor queryUnsynced() {
        SQLiteDatabase db = EventDataTable.openDatabase();
        return db.query("IndexFavorites", new String[]{"_id", "serial", "timestamp", "active"}, "pid = ? AND synchronised=0", new String[]{getExcel()}, null, null, null);
    }

    /**
     * Same rows and columns as queryUnsynced, but keyed on synchronised_ext, which upsertFavorite
     * resets to 0 on every write.
     */
    public static Cursor queryUnsyncedExt() {
        SQLiteDatabase db = EventDataTable.openDatabase();
        return db.query("IndexFavorites", new String[]{"_id", "serial", "timestamp", "active"}, "pid = ? AND synchronised_ext=0", new String[]{getExcel()}, null, null, null);
    }

    /**
     * True when some row for this serial and profile has a tier of at least 1. The context
     * argument is unused.
     */
    public static boolean isFavorite(Context context, long serial) {
        SQLiteDatabase db = EventDataTable.openDatabase();
        Cursor cursor = db.query("IndexFavorites", new String[]{"serial"}, "serial = ? AND pid = ? AND active >= 1", new String[]{Long.toString(serial), getExcel()}, null, null, null);
        boolean isFavorite = cursor.moveToFirst();
        cursor.close();
        return isFavorite;
    }

    /**
     * Advances the tier as (active + 1) % maxRank. With maxRank 3: 0 becomes 1 and adds the
     * favorite, 1 becomes 2 and updates the tier, 2 wraps to 0 and removes the favorite. The new
     * tier is returned.
     */
    public static int cycleActive(Context context, EventType event, int active) {
        active = ++active % RankedFavoritePresenter.getMaxRank();
        switch (active) {
            case 0:
                removeFavorite(event);
                break;
            case 1:
                addFavorite(event);
                break;
            default:
                setActive(context, event, active);
        }

        return active;
    }

    /**
     * The ids are joined straight into the IN list. An empty collection yields "IN ()", which
     * SQLite treats as matching nothing.
     */
    public static void markSynced(Collection<Integer> ids) {
        ContentValues values = new ContentValues();
        values.put("synchronised", 1);
        openDatabase().update("IndexFavorites", values, "_id IN (" + TextUtils.join(",", ids) + ") AND pid = ?", new String[]{getExcel()});
    }

    /**
     * Stores the given value in synchronised_ext. It runs after upsertFavorite, because that
     * method has just reset the column to 0.
     */
    private static void markExtSynced(EventType event, int active) {
        long serial = event.getSerial();
        ContentValues values = new ContentValues();
        values.put("synchronised_ext", active);
        openDatabase().update("IndexFavorites", values, "serial = ? AND pid = ?", new String[]{String.valueOf(serial), getExcel()});
    }

    /**
     * Changes the tier only on an existing row; if there is no row, the update affects nothing. It
     * clears synchronised so the change is sent again, and stamps the current UTC time.
     */
    public static void setActive(Context context, EventType event, int active) {
        ContentValues values = new ContentValues();
        values.put("active", active);
        values.put("synchronised", "0");
        values.put("timestamp", DateUtil.formatUtcDateTime(new Date()));
        openDatabase().update("IndexFavorites", values, "serial = ? AND pid = ?", new String[]{String.valueOf(event.getSerial()), getExcel()});
    }

    /**
     * A new or re-added favorite starts at tier 1 and unsynced. The null timestamp makes
     * upsertFavorite stamp the current time when it updates.
     */
    public static void addFavorite(EventType event) {
        saveFavorite(event, 0, 1, null);
    }

    public static void saveFavorite(EventType event, int synced, int active, String timestamp) {
        upsertFavorite(event, synced, active, timestamp, "synchronised");
    }

    /**
     * sync_state 0 stores the row as unsynced and ignores synced. State 1 stores synced in
     * synchronised. State 2 records synced under synchronised_ext. Any other value writes nothing.
     */
    public static void saveFavoriteBySync(EventType event, int synced, int active, String timestamp, int sync_state) {
        switch (sync_state) {
            case 0:
                saveFavorite(event, 0, active, timestamp);
                return;
            case 1:
                upsertFavorite(event, synced, active, timestamp, "synchronised");
                return;
            case 2:
                // The upsert first resets synchronised_ext to 0, so markExtSynced has to run next
                // to store the synced value.
                upsertFavorite(event, synced, active, timestamp, "synchronised_ext");
                markExtSynced(event, synced);
                return;
            default:
        }
    }

    /**
     * Chooses between insert and update by whether getFavoriteActive finds a row for this serial
     * and profile.
     */
    public static void upsertFavorite(EventType event, int synced, int active, String timestamp, String synced_key) {
        Context context = Controller.getAppContext();
        String serial = String.valueOf(event.getSerial());
        ContentValues values = new ContentValues();
        values.put(synced_key, synced);
        // When synced_key is synchronised_ext, this later put on the same key replaces the synced
        // value with 0.
        values.put("synchronised_ext", 0);
        values.put("active", active);
        // The insert branch adds the key columns and the event name, and never writes the
        // timestamp argument.
        if (getFavoriteActive(context, event.getSerial()) == null) {
            values.put("serial", serial);
            values.put("pid", getExcel());
            values.put("name", event.name());
            openDatabase().insert("IndexFavorites", null, values);
        } else {
            // Only the update path writes a timestamp; a null argument means the current UTC time.
            if (timestamp == null) {
                timestamp = DateUtil.formatUtcDateTime(new Date());
            }

            values.put("timestamp", timestamp);
            openDatabase().update("IndexFavorites", values, "serial = ? AND pid = ?", new String[]{serial, getExcel()});
        }

    }

    /**
     * Removal is soft: the row stays with active 0, and both sync flags are cleared so the removal
     * is sent on both paths.
     */
    public static void removeFavorite(EventType event) {
        ContentValues values = new ContentValues();
        values.put("active", "0");
        values.put("synchronised", "0");
        values.put("synchronised_ext", "0");
        values.put("timestamp", DateUtil.formatUtcDateTime(new Date()));
        openDatabase().update("IndexFavorites", values, "serial = ? AND pid = ?", new String[]{String.valueOf(event.getSerial()), getExcel()});
    }

    /**
     * Delegates to DbQueries, which compares pid with the current event name and requires active
     * >= 1. Returns the comma-joined serials, or an empty string.
     */
    public static String getActiveSerials() {
        return DbQueries.singleColumnValue("IndexFavorites", "serial", "pid", "active");
    }

    /**
     * Matches the tier exactly and ignores pid. For example, rows with active 2 for serials 7 and
     * 9 give "7,9" for tier 2, and no rows give an empty string.
     */
    public static String getSerialsForTier(int tier) {
        SQLiteDatabase db = EventDataTable.openDatabase();
        Cursor cursor = db.query("IndexFavorites", new String[]{"serial"}, "active=?", new String[]{String.valueOf(tier)}, null, null, null);
        String serials = DbQueries.joinColumnValues(cursor);
        cursor.close();
        return serials;
    }

    /**
     * Reads the profile id from the core AppInfoProvider and turns null or empty into an empty
     * string, so it can always be bound as a query argument.
     */
    private static String getExcel() {
        AppInfoProvider appInfoProvider = ProductCore.getInstance().getComponent(AppInfoProvider.class);
        String result = appInfoProvider.getAppInfo().getProfileId();
        return TextUtils.isEmpty(result) ? "" : result;
    }

    /**
     * Returns the first non-zero tier found for the serial and profile, or 0 when there is no
     * active row.
     */
    public static int getActiveTier(long serial) {
        SQLiteDatabase db = EventDataTable.openDatabase();
        Cursor cursor = db.query("IndexFavorites", new String[]{"active"}, "serial = ? AND pid = ? AND active <> 0", new String[]{Long.toString(serial), getExcel()}, null, null, null);
        int active = cursor.moveToFirst() ? cursor.getInt(0) : 0;
        cursor.close();
        return active;
    }

    /**
     * Null means no row exists, and upsertFavorite relies on that to choose an insert. If several
     * rows match, the last one read wins.
     */
    public static Integer getFavoriteActive(Context context, long serial) {
        SQLiteDatabase db = EventDataTable.openDatabase();
        Cursor cursor = db.query("IndexFavorites", new String[]{"active"}, "serial = ? AND pid = ?", new String[]{Long.toString(serial), getExcel()}, null, null, null);
        Integer active = null;
        if (cursor != null) {
            while (cursor.moveToNext()) {
                active = cursor.getInt(0);
            }

            cursor.close();
        }

        return active;
    }

    /**
     * tableColumn is placed verbatim inside IN (...), so it must be a SQL list or subquery. The
     * display-type filter is added only when filters are given. GROUP BY collapses the duplicate
     * rows produced by the category joins.
     */
    public static SqlCursorLoader buildEventTypesQuery(Context context, String tableColumn, String[] eventDisplayTypeFilters) {
        SqlQuery query = new SqlQuery();
        query.append("SELECT DISTINCT " + EventType.getProjection().joinNames() + " FROM event_type");
        query.append(" LEFT JOIN event_type_event_type_category_links ON event_type.serial=event_type_event_type_category_links.event_type");
        query.append(" LEFT JOIN event_type_category ON event_type_category.serial=event_type_event_type_category_links.event_type_category");
        query.append(" WHERE event_type.serial IN (" + tableColumn + ") ");
        if (eventDisplayTypeFilters.length > 0) {
            query.append(" AND event_type.details_display_type IN ('" + TextUtils.join("','", eventDisplayTypeFilters) + "')");
        }

        query.append(" GROUP BY event_type.serial");
        query.append(" ORDER BY event_type_event_type_category_links.group_name, event_type_category.sort_order, event_type_category.name, event_type.sort_order, event_type.name_index COLLATE NOCASE, event_type.name COLLATE NOCASE");
        return new SqlCursorLoader(context, query);
    }

    /**
     * Builds one serial list for each tier from 1 to maxRank. With maxRank 3, tiers 1, 2 and 3
     * fill tieredSerials[0..2] and become the columns tier1 to tier3. Active serials of any tier
     * form the outer filter.
     */
    public static SqlCursorLoader getTieredEventTypes(Context context, String[] eventDisplayTypeFilters, int maxRank) {
        ArrayList<String> tierColumns = new ArrayList(maxRank);

        for (int i = 0; i < maxRank; ++i) {
            tierColumns.add(getSerialsForTier(i + 1));
        }

        String[] tieredSerials = ArrayUtils.toStringArray(tierColumns);
        return buildTieredEventTypesQuery(context, getActiveSerials(), eventDisplayTypeFilters, tieredSerials);
    }

    public static SqlCursorLoader buildTieredEventTypesQuery(Context context, String tableColumn, String[] eventTypeDisplayFilters, String[] tieredSerials) {
        SqlQuery query = new SqlQuery();
        query.append("SELECT DISTINCT " + EventType.getProjection().joinNames());

        int i;
        // Each tierN column is a 0/1 flag. An empty list gives "IN ()", which SQLite evaluates as
        // false, so the column is 0 for every row.
        for (i = 0; i < tieredSerials.length; ++i) {
            query.append(", event_type.serial IN (" + tieredSerials[i] + ") tier" + (i + 1));
        }

        query.append(" FROM event_type");
        query.append(" LEFT JOIN event_type_event_type_category_links ON event_type.serial=event_type_event_type_category_links.event_type");
        query.append(" LEFT JOIN event_type_category ON event_type_category.serial=event_type_event_type_category_links.event_type_category");
        query.append(" WHERE event_type.serial IN (" + tableColumn + ") ");
        query.append(" AND event_type.details_display_type IN ('" + TextUtils.join("','", eventTypeDisplayFilters) + "')");
        query.append(" GROUP BY event_type.serial");
        query.append(" ORDER BY ");

        // Sorting tier1 DESC first puts tier-1 members at the top, then tier 2, and so on, before
        // the name ordering.
        for (i = 0; i < tieredSerials.length; ++i) {
            query.append("tier" + (i + 1) + " DESC, ");
        }

        // The group name is part of the sort only when the auto header is shown, which keeps the
        // rows of each group together.
        if (AppConfig.isFavoritesIndexAutoHeaderShown()) {
            query.append("event_type_event_type_category_links.group_name, ");
        }

        query.append("event_type.sort_order, event_type.name_index COLLATE NOCASE, event_type.name_last COLLATE NOCASE");
        return new SqlCursorLoader(context, query);
    }
}
