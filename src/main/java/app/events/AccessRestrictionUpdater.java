/*
 * Rebuilds the Allowed table, which records for each row of the event table whether access is
 * allowed. update() checks a stored preference flag, the database state and the presence of the
 * event table, then drops and recreates Allowed inside a transaction. It then reads every event
 * into the events list, asks an EnabledStatusResolver for each one's state and writes all rows in
 * a second transaction. The insertFailed field links the insert step back to update(), which sets
 * the preference flag only when no SQLException occurred, so a failed run is retried on the next
 * unforced call.
 */
package app.events;

import android.database.Cursor;

import app.model.types.AllowedState;

import app.ui.details.EnabledStatusResolver;

import app.util.AppLog;
import app.util.SqliteDB;

import com.pritelor.core.model.ProductCore;
import com.selbero.azimov.model.DatabaseAccess;
import com.selbero.azimov.model.PreferencesStore;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import net.sqlcipher.SQLException;
import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteStatement;

public class AccessRestrictionUpdater {

    /**
     * Rebuilt by loadEvents() on every refresh; resolveEvents() may replace it with a new list
     * when it works in parallel.
     */
    private List<AccessRestriction> events;

    /**
     * Reset by update() before each refresh and set only by the catch in insertAllowed().
     */
    private boolean insertFailed;

    public AccessRestrictionUpdater() {
        /**
         * Only continue if we have a database wrapper
         */
        if (hasDatabase()) {
            createAllowedTable();
        }
    }

    private boolean hasDatabase() {
        return getDatabase() != null;
    }

    /**
     * Creates the table and both indexes only when Allowed is missing; the CREATE TABLE has no IF
     * NOT EXISTS, so the existence check is what keeps a second call from failing.
     */
    private void createAllowedTable() {
        if (!SqliteDB.tableExists(getDatabase(), "Allowed")) {
            SqliteDB db = getDatabase();
            try {
                db.beginTransaction();
                db.execSql("CREATE TABLE Allowed( id TEXT PRIMARY KEY, allowed INTEGER, type TEXT  )");
                db.execSql("CREATE INDEX IF NOT EXISTS \"Allowed_type\" ON Allowed (type);");
                db.execSql("CREATE INDEX IF NOT EXISTS \"Allowed_allowed\" ON Allowed (allowed);");
                db.markTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }
    }

    private void loadEvents() {
        // Column indexes 0, 1 and 2 follow the SELECT order; the constructor takes the restriction
        // before the effect, so column 2 is passed second.
        Cursor cursor = getDatabase().rawQuery("SELECT serial, access_effect, access_restriction FROM event");
        events = new ArrayList<>();
        while (cursor.moveToNext()) {
            long serial = cursor.getLong(0);
            String accessEffect = cursor.getString(1);
            String accessRestriction = cursor.getString(2);
            events.add(new AccessRestriction(serial, accessRestriction, accessEffect));
        }
        cursor.close();
    }

    /**
     * Treats a missing wrapper, a missing or closed underlying database, or a lock held by another
     * thread as locked, so update() returns without touching anything.
     */
    private boolean isDatabaseLocked() {
        SqliteDB db = getDatabase();
        if (db == null) {
            return true;
        }
        SQLiteDatabase database = db.getDatabase();
        return database == null ||
                !database.isOpen() ||
                database.isDbLockedByOtherThreads();
    }

    private void dropAllowedTable() {
        getDatabase().execSql("DROP TABLE IF EXISTS Allowed");
    }

    private boolean hasEventTable() {
        return SqliteDB.tableExists(getDatabase(), "event");
    }

    /**
     * Declared to throw Exception so it can serve as the mapping function in the parallel path of
     * resolveEvents().
     */
    private static AccessRestriction applyRestriction(final EnabledStatusResolver statusProvider, AccessRestriction restriction) throws Exception {
        AllowedState status = statusProvider.getStatus(restriction);
        restriction.setStatus(status);
        return restriction;
    }

    private void insertAllowed() {
        SqliteDB db = getDatabase();
        // One compiled statement is reused for every event, with its three parameters rebound
        // before each executeInsert(); the id is the serial, allowed is the state's column value
        // and type is the table name.
        SQLiteStatement statement = db.compileStatement("INSERT INTO Allowed(id,allowed,type) VALUES (?,?,?)");
        try {
            db.beginTransaction();
            for (AccessRestriction e : events) {
                statement.bindLong(1, e.getSerial());
                statement.bindLong(2, e.getStatusValue());
                statement.bindString(3, e.getTableName());
                statement.executeInsert();
            }
            db.markTransactionSuccessful();
        } catch (SQLException ex) {
            AppLog.errorWithThrowable("AccessRestrictionUpdater", "Error inserting into the allowed table", ex);
            insertFailed = true;
        } finally {
            db.endTransaction();
            statement.close();
        }
    }

    private void resolveEvents() {
        final EnabledStatusResolver statusProvider = ProductCore.getInstance().createProvider();
        // With more than 2500 events, for example 3000, the statuses are computed on the io
        // scheduler and collected with a blocking wait; at exactly 2500 the plain loop is used.
        // The list produced by sequential() need not keep the query order, which the insert does
        // not rely on.
        if (events.size() > 2500) {
            // Large lists are resolved in parallel
            events = (List) io.reactivex.Flowable.fromIterable(new LinkedList<>(events))
                    .parallel().runOn(io.reactivex.schedulers.Schedulers.io())
                    .map(i -> applyRestriction(statusProvider, i))
                    .sequential()
                    .toList().blockingGet();
        } else {
            for (AccessRestriction event : events) {
                event.setStatus(statusProvider.getStatus(event));
            }
        }
    }

    private void refreshAllowed() {
        if (hasDatabase()) {
            loadEvents();
            if (events.size() > 0) {
                resolveEvents();
                insertAllowed();
            }
        }
    }

    public SqliteDB getDatabase() {
        return DatabaseAccess.getDatabaseWrapper();
    }

    /**
     * With force false the rebuild runs only until it has once succeeded, as recorded in the
     * pref_has_run_restrictions_full preference; force true ignores that flag but still obeys the
     * lock and table checks.
     */
    public void update(boolean force) {
        if (!force) {
            if (PreferencesStore.getDefaultPreferences().getBoolean("pref_has_run_restrictions_full", false)) {
                return;
            }
        }

        if (isDatabaseLocked()) {
            return;
        }

        if (!hasDatabase() || !hasEventTable()) {
            return;
        }

        AppLog.verbose("AccessRestrictionUpdater", "Setting up the allowed table");

        SqliteDB db = getDatabase();
        try {
            // Dropping and recreating in one transaction gives a fresh empty table, since
            // createAllowedTable() finds no table after the drop.
            db.beginTransaction();
            dropAllowedTable();
            createAllowedTable();
            db.markTransactionSuccessful();
        } finally {
            db.endTransaction();
        }

        insertFailed = false;
        refreshAllowed();

        // The flag is set even when no rows were inserted, as long as the steps above were
        // reached and the insert did not fail.
        if (!insertFailed) {
            PreferencesStore.getDefaultPreferences().putBoolean("pref_has_run_restrictions_full", true);
        }
    }

}
