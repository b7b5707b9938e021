/*
 * Reads and writes rows of the AttendeeFavorites table. Each row ties an attendee serial to the
 * current profile id (pid) and holds an active level plus two sync flags. Every query and update
 * filters on the pid from getProfileId, so one profile's rows are never read or changed for
 * another. Local edits set synchronised and synchronised_ext to 0 and stamp a UTC timestamp, so
 * the unsynced-row queries pick them up; markSynchronised later sets only synchronised back to 1.
 * cycleFavoriteState steps a rank and either clears the row, queues an activation through the
 * Dispatcher, or writes the rank directly.
 */
package app.engagement;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.pritelor.core.model.AppInfoProvider;
import com.pritelor.core.model.CoreModel;
import com.selbero.azimov.model.Attendee;

import java.util.Collection;
import java.util.Date;

import net.sqlcipher.database.SQLiteDatabase;

import app.dispatch.Dispatcher;
import app.events.RankedFavoritePresenter;
import app.util.DateUtil;

/**
 * Database helper class for managing favorite attendees.
 */
public class AttendeeFavorites extends EventDataTable {


    /**
     * Set an attendee as a favorite.
     */
    public static void setActive(Attendee attending,
                                 int active) {
        // Both sync flags go back to 0 so the unsynced queries report this row again. This is an
        // update, not an insert: if no row exists for this serial and profile, nothing changes.
        ContentValues values = new ContentValues();
        values.put("synchronised", 0);
        values.put("synchronised_ext", 0);
        values.put("active", active);
        values.put("timestamp", DateUtil.formatUtcDateTime(new Date()));
        openDatabase().update("AttendeeFavorites", values, "serial = ? AND pid = ?",
                new String[]{String.valueOf(attending.getSerial()), getProfileId()});
    }

    /**
     * Helper method to queue up an update through the dispatcher.
     */
    public static void queueUpdate(long attendeeSerial, int from, int to, String timestamp, int action) {
        Dispatcher dispatcher = new Dispatcher();
        dispatcher.queueAttendeeFavorite(attendeeSerial, from, to, timestamp, action);
    }

    /**
     * Mark an attendee as a generic favorite.
     */
    public static void queueActive(Attendee attending) {
        // Moves the attendee from level 0 to 1 through the Dispatcher instead of writing the
        // table, unlike setActive and clearFavorite.
        queueUpdate(attending.getSerial(), 0, 1, null, 1);
    }

    /**
     * Unset the attending as favorite.
     */
    public static void clearFavorite(long attendeeId) {
        // Same write as setActive with level 0: the row is kept as an inactive entry and flagged
        // unsynced, so getUnsyncedFavorites still returns it.
        ContentValues values = new ContentValues();
        values.put("synchronised", 0);
        values.put("synchronised_ext", 0);
        values.put("active", 0);
        values.put("timestamp", DateUtil.formatUtcDateTime(new Date()));
        openDatabase().update("AttendeeFavorites", values, "serial = ? AND pid = ?",
                new String[]{String.valueOf(attendeeId), getProfileId()});
    }

    /**
     * Unset the attending as favorite.
     */
    public static void clearFavorite(Attendee attending) {
        clearFavorite(attending.getSerial());
    }

    /**
     * Returns SQL text built by DbQueries.singleColumnValue from the table, value, profile and
     * active column names; EventFavorites embeds its own version as a subquery inside IN (...).
     */
    public static String getSelectSql() {
        return DbQueries.singleColumnValue("AttendeeFavorites", "serial", "pid", "active");
    }

    public int getFavoriteCount() {
        String[] attendees = getSelectSql().split(",");
        if (TextUtils.isEmpty(attendees[0])) {
            return 0;
        } else {
            return attendees.length;
        }
    }

    /**
     * Get if an attendee is one of the favorite one.
     */
    public static int getActive(Context context, long attendeeId) {
        // Returns -1 when no row matches, otherwise the active value of the last row read. A
        // stored 0 therefore stays distinct from a missing row, unlike in getActiveValue.
        SQLiteDatabase db = openDatabase();
        Cursor cursor = db.query("AttendeeFavorites", new String[]{"active"}, "serial = ? AND pid = ?", new String[]{Long.toString(attendeeId), getProfileId()}, null, null, null);
        int favorited = -1;
        if (cursor != null) {
            while (cursor.moveToNext()) {
                favorited = cursor.getInt(0);
            }
            cursor.close();
        }
        return favorited;
    }

    /**
     * An empty string replaces a missing profile id, so the pid selection argument is never null.
     */
    private static String getProfileId() {
        String result = CoreModel.getInstance().getComponent(AppInfoProvider.class).getAppInfo().getProfileId();
        if (TextUtils.isEmpty(result)) {
            return "";
        } else {
            return result;
        }
    }




    /**
     * Get the favorite active value for an attendee.
     */
    public static int getActiveValue(long attendeeId) {
        // Excluding active = 0 in SQL makes a missing row and an inactive row both return 0; the
        // cursor is closed in finally on either path.
        SQLiteDatabase db = openDatabase();
        Cursor cursor = db.query("AttendeeFavorites", new String[]{"active"}, "serial = ? AND pid = ? AND active <> 0", new String[]{Long.toString(attendeeId), getProfileId()}, null, null, null);
        try {
            if (cursor.moveToFirst()) {
                return cursor.getInt(0);
            } else {
                return 0;
            }
        } finally {
            cursor.close();
        }
    }

    /**
     * Fetch a list of unsynced favorites.
     */
    public static Cursor getUnsyncedFavorites() {
        // The caller must close the returned cursor; rows are returned whatever their active
        // value.
        SQLiteDatabase db = openDatabase();
        Cursor result = db.query("AttendeeFavorites", new String[]{
                        "_id", "serial", "timestamp", "active"},
                "pid = ? AND synchronised=0",
                new String[]{getProfileId()},
                null, null, null);
        return result;
    }


    /**
     * Fetch a list of unsynced external favorites.
     */
    public static Cursor getUnsyncedExtFavorites() {
        // markSynchronised in this class sets only synchronised, so rows stay in this result until
        // synchronised_ext is updated.
        SQLiteDatabase db = openDatabase();
        Cursor result = db.query("AttendeeFavorites", new String[]{
                        "_id", "serial", "timestamp", "active"},
                "pid = ? AND synchronised_ext=0",
                new String[]{getProfileId()},
                null, null, null);
        return result;
    }

    /**
     * Mark rows in the database as being synchronized.
     */
    public static void markSynchronised(Collection<Integer> rowIds) {
        ContentValues values = new ContentValues();
        values.put("synchronised", 1);
        SQLiteDatabase db = openDatabase();
        // The ids are joined into the IN list, e.g. [4, 9] gives _id IN (4,9), and the pid
        // condition leaves other profiles' rows untouched.
        db.update("AttendeeFavorites", values,
                "_id IN (" + TextUtils.join(",", rowIds) + ") AND pid = ?",
                new String[]{getProfileId()});
    }

    /**
     * Check if an attendee marked as favorite.
     */
    public static boolean isFavorite(Context context, long attendeeId) {
        // Any rank of 1 or more counts as a favorite.
        SQLiteDatabase db = openDatabase();
        Cursor cursor = db.query("AttendeeFavorites",
                new String[]{"serial"},
                "serial = ? AND pid = ? AND active >= 1",
                new String[]{Long.toString(attendeeId), getProfileId()},
                null, null, null);
        try {
            return cursor.moveToFirst();
        } finally {
            cursor.close();
        }
    }

    /**
     * Advances the rank and wraps at the maximum rank. For example, with a maximum of 4, rank 3
     * becomes 0 and clears the row, rank 0 becomes 1 and is queued through the Dispatcher, and
     * rank 1 becomes 2 and is written with setActive. The new rank is returned.
     */
    public static int cycleFavoriteState(Context context, Attendee model, int rank) {
        int count = RankedFavoritePresenter.getMaxRank();
        int current = (rank + 1) % count;
        switch (current) {
            case 0:
                clearFavorite(model);
                break;
            case 1:
                queueActive(model);
                break;
            default:
                setActive(model, current);
                break;
        }

        return current;
    }

}
