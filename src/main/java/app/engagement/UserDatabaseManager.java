/*
 * Owns the single encrypted user database and the passphrase that unlocks it. The passphrase is a
 * random UUID kept in the global preference store and loaded lazily before every open. When no
 * saved passphrase exists, the existing file is deleted because it can no longer be opened. When
 * opening fails, the manager wipes the file and key, adopts itself again as the singleton, and
 * retries once with a fresh key. Schema-managed tables are created on demand through ensureTable.
 */
package app.engagement;

import android.database.Cursor;
import android.text.TextUtils;

import com.pritelor.core.model.ProductCore;
import com.selbero.azimov.Controller;
import com.selbero.azimov.model.CachePrefs;

import app.ui.details.PreferenceStore;

import java.io.File;
import java.util.UUID;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteException;

import app.crypto.store.PreferenceRegistry;

import app.util.AppUtil;

public final class UserDatabaseManager {

    private static UserDatabaseManager instance;
    private final PreferenceStore prefs;

    private final static Object lock = new Object();
    private UserDatabaseOpenHelper helper;
    /**
     * Shared by every caller and cleared by reset. Volatile lets the unsynchronised read in
     * getDatabase see a value set under lock.
     */
    private static volatile String passphrase;

    private static final String PREF_DB_PASS_NEW = "com.selbero.azimov.model.userData.UserData.PREF_DB_PASS_NEW";

    private UserDatabaseManager() {
        SQLiteDatabase.loadLibs(Controller.getAppContext());
        final PreferenceRegistry registry = ProductCore.getInstance().getComponent(PreferenceRegistry.class);
        prefs = registry.getGlobalStore();
    }

    private void closeHelper() {
        if (helper != null) {
            helper.close();
        }
    }


    /**
     * Runs under lock and is a no-op once a passphrase is held. A missing saved passphrase means
     * the existing file is unreadable, so it is deleted before a new UUID is generated and saved.
     */
    public static void loadPassphrase() {
        synchronized (lock) {
            if (AppUtil.hasText(passphrase)) {
                // Otherwise we are good to go
                return;
            }
            final UserDatabaseManager instance = getInstance();
            final PreferenceStore prefs = instance.prefs;
            String pass = prefs.getString(PREF_DB_PASS_NEW, null);
            if (TextUtils.isEmpty(pass)) {
                // further, if password is null and the database exists, then delete it so we can start over with a working password
                final File f = Controller.getAppContext().getDatabasePath(UserDatabaseOpenHelper.USER_DB_NAME_SQLCIPHER);
                if (f != null) {
                    //noinspection ResultOfMethodCallIgnored
                    f.delete();
                }
            }
            // If there is no password, generate one and save it
            if (TextUtils.isEmpty(pass)) {
                pass = UUID.randomUUID().toString();
                prefs.putString(PREF_DB_PASS_NEW, pass);
            }
            // assign the saved password
            passphrase = pass;
        }
    }

    /**
     * The first call also opens the helper. Calls after reset build a new manager.
     */
    public static synchronized UserDatabaseManager getInstance() {
        if (UserDatabaseManager.instance == null) {
            UserDatabaseManager.instance = new UserDatabaseManager();
            UserDatabaseManager.instance.openHelper();
        }
        return UserDatabaseManager.instance;
    }

    private void openHelper() {
        closeHelper();
        helper = new UserDatabaseOpenHelper(UserDatabaseOpenHelper.USER_DB_NAME_SQLCIPHER);
    }

    /**
     * Answers are cached in CachePrefs under "tableExists_" plus the name. Once cached, the stored
     * answer is returned without querying sqlite_master again.
     */
    public static boolean tableExists(SQLiteDatabase db, String tableName) {
        final String cacheName = "tableExists_" + tableName;
        final CachePrefs cache = CachePrefs.getInstance();
        if (!cache.contains(cacheName)) {
            final SQLiteDatabase database = db;
            final Cursor cursor = database.rawQuery("SELECT DISTINCT tbl_name FROM sqlite_master WHERE tbl_name = ?", new String[]{tableName});
            boolean result = false;
            if (cursor != null) {
                result = cursor.getCount() > 0;
                cursor.close();
            }
            cache.putBoolean(cacheName, result);
            return result;
        }
        return cache.getBoolean(cacheName, false);
    }

    public void ensureTable(final TableSchema schema) {
        if (helper == null) {
            helper = new UserDatabaseOpenHelper(UserDatabaseOpenHelper.USER_DB_NAME_SQLCIPHER);
        }
        helper.createOrUpdateTable(getDatabase(), schema);
    }

    /**
     * Removes the saved passphrase only when a database path is found. Clearing the instance and
     * passphrase makes the next open generate a new key and an empty database.
     */
    public void reset() {
        final File f = Controller.getAppContext().getDatabasePath(UserDatabaseOpenHelper.USER_DB_NAME_SQLCIPHER);
        if (f != null) {
            prefs.remove(PREF_DB_PASS_NEW);
            //noinspection ResultOfMethodCallIgnored
            f.delete();
        }
        closeHelper();
        UserDatabaseManager.instance = null;
        UserDatabaseManager.passphrase = null;
    }

    /**
     * If the first open throws SQLiteException, for example with a wrong key, the database is
     * recreated under a new passphrase. The second open is not caught, so its failure reaches the
     * caller.
     */
    public synchronized SQLiteDatabase getDatabase() {
        // Load the passphrase if it was not loaded already
        loadPassphrase();
        try {
            return helper.getWritableDatabase(passphrase);
        }
        catch (SQLiteException ex) {
            // start over with a fresh database and passphrase
            reset();
            // reset nulled the singleton. Restoring this makes loadPassphrase's getInstance call
            // return this manager instead of constructing another.
            UserDatabaseManager.instance = this;

            loadPassphrase();
            openHelper();
        }
        return helper.getWritableDatabase(passphrase);
    }
}
