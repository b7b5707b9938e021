/*
 * Builds two in-memory indexes from the beacon_device_beacon_action_links table: the actions for
 * each device serial and the devices for each action serial. Each link row's serials are resolved
 * through the action and device DAOs of the shared manager, so those must be loaded before load
 * runs.
 */
package app.beacon;

import android.database.Cursor;

import app.util.AppLog;
import app.util.CursorUtil;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteException;

public class BeaconLinkDao {

    /**
     * Queried as the link table's columns; index 0 is the action serial and index 1 the device
     * serial.
     */
    private static final String[] TABLES = {"beacon_action", "beacon_device"};

    private final BeaconDaoManager manager;
    private Map<String, Set<BeaconAction>> deviceActions = new ConcurrentHashMap<>();
    private Map<String, Set<BeaconDevice>> actionDevices = new ConcurrentHashMap<>();

    protected BeaconLinkDao(final BeaconDaoManager manager) {
        this.manager = manager;
    }

    public Set<BeaconAction> getActions(final String deviceSerial) {
        Set<BeaconAction> deviceActionsSet = deviceActions.get(deviceSerial);
        // An unknown device gets a new empty set on each call; adding to it changes nothing stored
        // here.
        return deviceActionsSet == null ? new HashSet<BeaconAction>() : deviceActionsSet;
    }

    public void load(final SQLiteDatabase db) {
        if (db == null) {
            AppLog.debug("BeaconLinkDAO", "Database is null");
            return;
        }

        actionDevices.clear();
        deviceActions.clear();

        BeaconActionDao actionDao = manager.getActionDao();
        BeaconDeviceDao deviceDao = manager.getDeviceDao();

        Cursor cursor = null;
        try {
            cursor = db.query("beacon_device_beacon_action_links", TABLES, null, null, null, null, null);

            while (cursor.moveToNext()) {
                final String deviceSerial = cursor.getString(1);
                final String actionSerial = cursor.getString(0);

                // Each row adds to the set built by earlier rows for the same device, so a device
                // linked to three actions ends with one set of three.
                Set<BeaconAction> actionsOfDevice = deviceActions.get(deviceSerial);
                if (actionsOfDevice == null) {
                    actionsOfDevice = new HashSet<>();
                }

                BeaconAction action = actionDao.get(actionSerial);
                // A row whose action serial is not loaded still stores an entry for the device,
                // holding only the actions that did resolve.
                if (action != null) {
                    actionsOfDevice.add(action);
                }

                deviceActions.put(deviceSerial, actionsOfDevice);

                Set<BeaconDevice> devicesWithAction = actionDevices.get(actionSerial);

                if (devicesWithAction == null) {
                    devicesWithAction = new HashSet<>();
                }

                // The device column is matched against original serials, not the serial keys that
                // BeaconDeviceDao.getBySerial uses.
                BeaconDevice device = deviceDao.findByOriginalSerial(deviceSerial);
                if (device != null) {
                    devicesWithAction.add(device);
                }

                actionDevices.put(actionSerial, devicesWithAction);
            }
        } catch (SQLiteException e) {
            AppLog.debugWithError("BeaconLinkDAO", "loadFromDatabase", e);
        } finally {
            CursorUtil.closeQuietly(cursor);
        }
    }
}
