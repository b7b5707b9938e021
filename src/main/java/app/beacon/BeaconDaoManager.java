/*
 * Owns the three beacon DAOs, creating each one lazily, and reloads all of them from the current
 * database whenever the model bootstrap reports a reset. Registration happens in the constructor,
 * so creating a manager is enough to keep the caches in step with the database.
 */
package app.beacon;

import com.selbero.azimov.model.DatabaseAccess;
import com.selbero.azimov.model.ModelBootstrap;

import net.sqlcipher.database.SQLiteDatabase;

import app.util.SqliteDB;

public class BeaconDaoManager implements ModelBootstrap.ModelListener {

    private BeaconActionDao actionDao;
    private BeaconDeviceDao deviceDao;
    private BeaconLinkDao linkDao;

    public BeaconDaoManager() {
        ModelBootstrap.addListener(this);
    }

    public BeaconActionDao getActionDao() {
        if (actionDao == null) {
            actionDao = new BeaconActionDao();
        }
        return actionDao;
    }

    public BeaconDeviceDao getDeviceDao() {
        if (deviceDao == null) {
            deviceDao = new BeaconDeviceDao(this);
        }

        return deviceDao;
    }

    @Override
    public void onModelReset() {
        SqliteDB db = DatabaseAccess.getDatabaseWrapper();
        if (db != null) {
            SQLiteDatabase database = db.getDatabase();
            // Order matters: the link DAO resolves serials through the action and device DAOs, so
            // those two are loaded first.
            getActionDao().load(database);
            getDeviceDao().load(database);
            getLinkDao().load(database);
        }
    }

    public BeaconLinkDao getLinkDao() {
        if (linkDao == null) {
            linkDao = new BeaconLinkDao(this);
        }

        return linkDao;
    }
}
