package app.engagement;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.pritelor.core.model.AppInfoProvider;
import com.pritelor.core.model.ProductCore;
import com.selbero.azimov.model.Venue;

import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.Set;

import net.sqlcipher.database.SQLiteDatabase;

import app.events.RankedFavoritePresenter;
import app.util.DateUtil;
import app.util.SqlCursorLoader;

/**
 * Favourite venues, in the user database's VenueFavorites table, kept like the event and event
 * type favourites: active 0 means removed, 1 and above are ranks; synchronised tells whether the
 * server has the change (its second flag is the table's synchronisedext column).
 */
public final class VenueSyncStore {

    private static final String TABLE = "VenueFavorites";

    private VenueSyncStore() {
    }

    public static String getTableName() {
        return TABLE;
    }

    /** The favourite venues' serials, as a sub-select for other queries. */
    public static String getSelectSql() {
        return DbQueries.singleColumnValue(TABLE, "serial", "pid", "active");
    }

    /** The venue's rank, 0 when it is no favourite. */
    public static int getActiveState(long serial) {
        Cursor cursor = EventDataTable.openDatabase().query(TABLE, new String[]{"active"},
                "serial = ? AND pid = ? AND active <> 0", new String[]{Long.toString(serial), getProfileId()},
                null, null, null);
        int result = cursor.moveToFirst() ? cursor.getInt(0) : 0;
        cursor.close();
        return result;
    }

    public static boolean isPinned(Context context, long serial) {
        return getActiveState(serial) >= 1;
    }

    /**
     * The user's tap on the favourite control: the rank moves on by one, wrapping to 0 (removed)
     * after the highest rank, and the change waits for the next sync.
     */
    public static int getOptionCount(Context context, Venue venue, int active) {
        int next = (active + 1) % RankedFavoritePresenter.getMaxRank();
        upsert(venue, "synchronised", 0, next, null);
        return next;
    }

    /** The venue is no favourite any more (to be synced). */
    public static void onVenueStart(long serial) {
        upsert(new Venue(serial), "synchronised", 0, 0, null);
    }

    /** The venue becomes a favourite (to be synced). */
    public static void onVenueStop(Venue venue) {
        upsert(venue, "synchronised", 0, 1, null);
    }

    /** A state the server sent: stored with its sync flag, the name taken from the venue if none. */
    public static void queueUpdate(Venue venue, int synced, String name, int active, String timestamp) {
        ContentValues values = new ContentValues();
        if (name != null) {
            values.put("name", name);
        }
        upsert(venue, values, "synchronised", synced, active, timestamp);
    }

    /**
     * A favourite from the proxy's sync, as FavoritesStore.saveFavoriteBySync keeps event types:
     * sync state 0 stores it unsynced, 1 with synced as its sync flag, 2 with synced as its second
     * flag; other states store nothing.
     */
    public static void saveVenue(Venue venue, int synced, int active, String timestamp, int syncState) {
        switch (syncState) {
            case 0:
                upsert(venue, "synchronised", 0, active, timestamp);
                break;
            case 1:
                upsert(venue, "synchronised", synced, active, timestamp);
                break;
            case 2:
                upsert(venue, "synchronisedext", synced, active, timestamp);
                break;
            default:
        }
    }

    public static void markSynchronised(Collection<Integer> rowIds) {
        ContentValues values = new ContentValues();
        values.put("synchronised", 1);
        EventDataTable.openDatabase().update(TABLE, values,
                "_id IN (" + TextUtils.join(",", rowIds) + ") AND pid = ?", new String[]{getProfileId()});
    }

    public static Cursor getUnsyncedFavorites() {
        return EventDataTable.openDatabase().query(TABLE, new String[]{"_id", "serial", "timestamp", "active"},
                "pid = ? AND synchronised=0", new String[]{getProfileId()}, null, null, null);
    }

    /** The venues whose serials the comma-separated list names. */
    public static SqlCursorLoader getVenuesByQuery(Context context, String serials, String[] venueUuids) {
        Set<Long> set = new LinkedHashSet<>();
        for (String serial : TextUtils.split(serials == null ? "" : serials, ",")) {
            if (!serial.trim().isEmpty()) {
                set.add(Long.parseLong(serial.trim()));
            }
        }
        return Venue.createVenueSetLoader(context, set);
    }

    /** The favourite venues of this favourites table, by name. */
    public static SqlCursorLoader createCursorLoader(Context context, String table, String[] types) {
        Set<Long> set = new LinkedHashSet<>();
        Cursor cursor = EventDataTable.openDatabase().query(table, new String[]{"serial"},
                "pid = ? AND active >= 1", new String[]{getProfileId()}, null, null, null);
        while (cursor.moveToNext()) {
            set.add(cursor.getLong(0));
        }
        cursor.close();
        return Venue.createVenueSetLoader(context, set);
    }

    private static void upsert(Venue venue, String syncKey, int synced, int active, String timestamp) {
        upsert(venue, new ContentValues(), syncKey, synced, active, timestamp);
    }

    private static void upsert(Venue venue, ContentValues values, String syncKey, int synced, int active, String timestamp) {
        SQLiteDatabase db = EventDataTable.openDatabase();
        String serial = String.valueOf(venue.getSerial());
        values.put("active", active);
        values.put("synchronisedext", 0);
        values.put(syncKey, synced);
        values.put("timestamp", timestamp != null ? timestamp : DateUtil.formatUtcDateTime(new Date()));
        if (db.update(TABLE, values, "serial = ? AND pid = ?", new String[]{serial, getProfileId()}) == 0) {
            values.put("serial", serial);
            values.put("pid", getProfileId());
            if (!values.containsKey("name")) {
                values.put("name", venue.name());
            }
            db.insert(TABLE, null, values);
        }
    }

    private static String getProfileId() {
        String result = ProductCore.getInstance().getComponent(AppInfoProvider.class).getAppInfo().getProfileId();
        return TextUtils.isEmpty(result) ? "" : result;
    }
}
