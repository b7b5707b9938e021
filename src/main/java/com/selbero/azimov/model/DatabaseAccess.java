/*
 * Reaches the app's current local database through the core component registry. It either wraps
 * the database's native SQLCipher handle in SqliteDB or reads its version number. isNewDatabase
 * builds on getDatabaseVersion and treats version 0 as new.
 */
package com.selbero.azimov.model;

import net.sqlcipher.database.SQLiteDatabase;

import com.pritelor.core.model.ProductCore;

import app.database.data.Database;
import app.schedule2.LongVersion;
import app.util.AppLog;
import app.util.SqliteDB;
import app.wiring.AppComponent;

@Deprecated
public class DatabaseAccess {

    /**
     * Get a 'SqliteDB' database wrapper
     */
    public static SqliteDB getDatabaseWrapper() {
        // Returns null when there is no current database, or when its native object is not an
        // SQLCipher SQLiteDatabase, so callers must check the result.
        Database localSource = ProductCore.getInstance().getComponent(
                AppComponent.class).createLocalSource().getCurrentDatabase();
        if (localSource != null) {
            Object linkedObject = localSource.getNativeDatabase();
            if (linkedObject instanceof SQLiteDatabase) {
                return new SqliteDB((SQLiteDatabase) linkedObject);
            } else {
                return null;
            }
        }
        return null;
    }

    /**
     * Get the database version
     */
    public static int getDatabaseVersion() {
        // Stays -1 when there is no database, when the version is not a LongVersion, or when the
        // lookup throws.
        int v = -1;
        try {
            Database localSource = ProductCore.getInstance().getComponent(
                    AppComponent.class).createLocalSource().getCurrentDatabase();
            if (localSource != null) {
                Database.DatabaseVersion version = localSource
                        .getVersion();
                if (version instanceof LongVersion) {
                    LongVersion longVersion = (LongVersion) version;
                    // The long is narrowed to int, so only its low 32 bits survive.
                    v = (int) longVersion.getVersion();
                }
            }
        } catch (Exception e) {
            AppLog.debugWithError("Database", "Database error", e);
        }
        return v;
    }

    /**
     * Is this is a new, empty database
     *
     * @return i.e., does it this database not yet have a version identifier
     */
    public static boolean isNewDatabase() {
        try {
            // The -1 failure value gives false, so only a version read as exactly 0 counts as new.
            return getDatabaseVersion() == 0;
        } catch (Exception ex) {
        }
        return false;
    }
}
