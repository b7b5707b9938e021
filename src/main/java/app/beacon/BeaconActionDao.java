/*
 * Loads every row of the beacon_action table into an in-memory map of BeaconAction objects keyed
 * by serial, and get then reads that map without touching the database. load must run before get
 * returns anything; BeaconDaoManager calls it on model reset ahead of the link DAO, which resolves
 * action serials through get.
 */
package app.beacon;

import android.database.Cursor;

import app.util.AppLog;
import app.util.CursorUtil;
import app.util.DateUtil;
import app.util.SqliteDB;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteException;

public class BeaconActionDao {

    private static String TABLE_NAME = "beacon_action";
    private final Map<String, BeaconAction> actions = new ConcurrentHashMap<>();

    /**
     * The order of these names fixes the cursor indices read in load; reordering or inserting a
     * column shifts every index after it.
     */
    private String[] getColumns() {
        return new String[]{
                "serial",
                "message",
                "deep_link_url",
                "trigger_time_start",
                "trigger_time_stop",
                "on_departure",
                "on_arrival",
                "linger_seconds",
                "fallback_deep_link_url",
                "fallback_message",
                "background_mode",
                "in_range",
                "track_footfall",
                SqliteDB.fieldOrAlias(TABLE_NAME, "trigger_frequency", "0", "trigger_frequency"),
                "trigger_min_rssi",
                "trigger_max_rssi",
                "description"
        };
    }

    public BeaconAction get(final String serial) {
        return actions.get(serial);
    }

    public void load(final SQLiteDatabase db) {
        if (db == null) {
            AppLog.debug("BeaconActionDAO", "Database is null");
            return;
        }

        // Clearing first means the map reflects only the latest load; a query error part way
        // through leaves just the rows read before it.
        actions.clear();

        Cursor cursor = null;
        try {
            cursor = db.query(TABLE_NAME, getColumns(), null, null, null, null, null);
            while (cursor.moveToNext()) {
                final BeaconAction.Builder builder = new BeaconAction.Builder();

                String actionSerial = cursor.getString(0);
                builder.serial = actionSerial;
                builder.message = cursor.getString(1);
                builder.deeplinkUrl = cursor.getString(2);
                builder.timeStart = cursor.isNull(3) ? null : DateUtil.parseUtcDateTime(cursor.getString(3));
                builder.timeStop = cursor.isNull(4) ? null : DateUtil.parseUtcDateTime(cursor.getString(4));

                boolean isOnDeparture = !cursor.isNull(5) && cursor.getInt(5) != 0;
                boolean isOnArrival = !cursor.isNull(6) && cursor.getInt(6) != 0;
                long lingerSeconds = cursor.getLong(7);
                // Dwell takes precedence over the flags: a positive linger time gives DWELL,
                // otherwise departure, then arrival, otherwise null. Example: linger 30 with
                // on_arrival 1 gives DWELL and a 30000 ms minimum dwell.
                builder.triggerType = lingerSeconds > 0 ? GeofenceTransition.DWELL : isOnDeparture ? GeofenceTransition.DEPARTURE : isOnArrival ? GeofenceTransition.ARRIVAL : null;
                builder.fallbackDeeplinkUrl = cursor.getString(8);
                builder.fallbackMessage = cursor.getString(9);

                builder.backgroundModeEnabled = !cursor.isNull(10) && cursor.getInt(10) != 0;
                builder.inRange = !cursor.isNull(11) && cursor.getInt(11) != 0;
                builder.trackingFootFall = !cursor.isNull(12) && cursor.getInt(12) != 0;
                // The column holds seconds; 300 becomes 300000 ms, the value
                // BeaconTriggerTracker.shouldTrigger compares against.
                builder.triggerFrequencyMillis = TimeUnit.SECONDS.toMillis(cursor.getLong(13));

                builder.minDwellMillis = lingerSeconds * 1000;
                builder.minRssi = cursor.getInt(14);

                cursor.getInt(15);
                builder.description = cursor.getString(16);


                BeaconAction action = new BeaconAction(builder);

                // A later row with the same serial replaces the earlier one.
                actions.put(builder.serial, action);
            }
        } catch (SQLiteException e) {
            AppLog.debugWithError("BeaconActionDAO", "loadFromDatabase", e);
        } finally {
            CursorUtil.closeQuietly(cursor);
        }
    }
}
