/*
 * Caches the beacon_device table as TagBeaconGroup objects keyed by serial, each given the DAO
 * manager. load reads all rows into a list first and only then replaces the map contents, so the
 * query runs outside the lock. Lookups go straight to the map: by serial through the key, or by
 * original serial through a scan of all entries.
 */
package app.beacon;

import android.database.Cursor;

import app.util.AppLog;
import app.util.AppUtil;
import app.util.CursorUtil;
import app.util.SqliteDB;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteException;

public class BeaconDeviceDao {

    private final BeaconDaoManager manager;
    private final Map<String, BeaconDevice> devices = new ConcurrentHashMap<>();

    protected BeaconDeviceDao(final BeaconDaoManager manager) {
        this.manager = manager;
    }

    /**
     * Columns are read by position and must match getColumns; on a SQLite error the rows read so
     * far are returned and the error is only logged.
     */
    private List<BeaconDevice> readDevices(SQLiteDatabase database, String[] columns, String tableName) {
        List<BeaconDevice> extractedDevices = new ArrayList<>();

        Cursor cursor = null;
        try {
            cursor = database.query(tableName, columns, null, null, null, null, null);
            while (cursor.moveToNext()) {
                String serial = cursor.getString(0);
                String major = cursor.getString(1);
                String minor = cursor.getString(2);
                String label = cursor.getString(3);
                String originalSerial = cursor.getString(4);
                BeaconDevice device = new TagBeaconGroup(manager, serial, major, minor, label, originalSerial);
                extractedDevices.add(device);
            }
        } catch (SQLiteException e) {
            AppLog.debugWithError("BeaconDAO", "getBeaconDevicesFromCursor", e);
        } finally {
            CursorUtil.closeQuietly(cursor);
        }
        return extractedDevices;
    }

    private String[] getColumns() {
        return new String[]{
                "serial",
                "major",
                "minor",
                "label",
                SqliteDB.fieldOrAlias("beacon_device", "original_serial", "-1", "original_serial")
        };
    }

    /**
     * Scans all cached devices and returns the first whose original serial equals the query; with
     * several matches the map's iteration order decides which one. A query that AppUtil.hasText
     * rejects returns null without scanning.
     */
    public BeaconDevice findByOriginalSerial(final String originalSerialQuery) {
        if (AppUtil.hasText(originalSerialQuery)) {
            for (Map.Entry<String, BeaconDevice> entry : devices.entrySet()) {
                BeaconDevice device = entry.getValue();
                if (originalSerialQuery.equals(device.getOriginalSerial())) {
                    return device;
                }

            }
        }

        return null;
    }

    public BeaconDevice getBySerial(final String serial) {
        return devices.get(serial);
    }

    public void load(final SQLiteDatabase db) {
        if (db == null) {
            AppLog.debug("BeaconDAO", "Database is null");
            return;
        }

        List<BeaconDevice> fetched = readDevices(db, getColumns(), "beacon_device");

        // The lock keeps concurrent load calls from interleaving their clear and puts; getBySerial
        // and findByOriginalSerial do not take it. A later device with a duplicate serial replaces
        // the earlier one.
        synchronized (devices) {
            devices.clear();
            for (BeaconDevice device : fetched) {
                devices.put(device.getSerial(), device);
            }
        }
    }
}
