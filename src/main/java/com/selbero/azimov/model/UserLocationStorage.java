/*
 * Stores user-placed map pins in the local SQLCipher database persistentstorage.db, whose
 * ImageRatings table is also created here. open must run before any other method, because it loads
 * the native libraries and creates the helper that every query uses. Each insert, update or delete
 * opens a writable handle, runs one statement and closes it. getLabel and queryUserLocations read
 * through a readable handle, and close releases the helper.
 */
package com.selbero.azimov.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;

import app.util.AppLog;

/**
 * Persistent storage for SQL databases (i.e., custom locations, image
 * ratings...).
 */
@Deprecated
public class UserLocationStorage {

    /**
     * Null until open is called.
     */
    private StorageHelper helper;

    /**
     * Constructor.
     */
    public UserLocationStorage() {
    }

    private SQLiteDatabase getReadableDb() {
        return helper.getReadableDatabase("");
    }

    private SQLiteDatabase getWritableDb() {
        return helper.getWritableDatabase("");
    }

    /**
     * Insert a new custom pin.
     *
     * @return the row id of the new pin
     */
    public long insertUserLocation(final String label,
                                   final String latitude,
                                   final String longitude,
                                   final String icon) {
        AppLog.verbose("PersistentStorage", "inserting custom pin into db");

        SQLiteDatabase wdb = getWritableDb();

        ContentValues values = new ContentValues();
        values.put("label", label);
        values.put("latitude", latitude);
        values.put("longitude", longitude);
        values.put("icon", icon);

        // Returns the new row id, or -1 if the insert fails.
        long id = wdb.insert("UserLocations",
                null, values);

        // Closed right away, so each write opens and closes its own handle.
        wdb.close();

        return id;
    }

    /**
     * close any opened db/helpers.
     */
    public void close() {
        if (helper != null) {
            helper.close();
        }
    }

    /**
     * Retrieve the label of a user pin.
     */
    public String getLabel(final long id) {

        SQLiteDatabase db = getReadableDb();

        // Stays null when no row has that id.
        String label = null;

        Cursor cursor = db.query("UserLocations", new String[]{
                        "label"},
                "_id=" + id, null, null, null, null);

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                // Only the first row is read; _id is the primary key, so at most one row can
                // match.
                label = cursor.getString(0);
            }

            cursor.close();
        }

        return label;
    }

    /**
     * Open a DB connection.
     */
    public void open(final Context context) {
        // Closing first means open can be called again to rebuild the helper without leaving the
        // old one open.
        close();
        SQLiteDatabase.loadLibs(context);
        helper = new StorageHelper(context);
    }

    /**
     * Remove a user pin.
     *
     * @param id Location id.
     */
    public void deleteUserLocation(final long id) {
        AppLog.verbose("PersistentStorage", "removing a custom pin");
        SQLiteDatabase wdb = getWritableDb();
        // Deleting an unknown id removes nothing and raises no error.
        wdb.delete("UserLocations", "_id=" + id, null);
        wdb.close();
    }

    /**
     * Update the label of a pin.
     *
     * @param id  db record id
     * @param newTitle new label
     */
    public void updateLabel(final long id, final String newTitle) {
        SQLiteDatabase wdb = getWritableDb();

        ContentValues values = new ContentValues();
        values.put("label", newTitle);

        // The id is bound as a string argument, and an unknown id updates zero rows.
        wdb.update("UserLocations",
                values,
                "_id=?",
                new String[]{String.valueOf(id)});

        wdb.close();
    }

    /**
     * Update the icon of a pin.
     *
     * @param id   db record id
     * @param icon new icon resource name
     */
    public void updateIcon(final long id, final String icon) {
        SQLiteDatabase wdb = getWritableDb();

        ContentValues values = new ContentValues();
        values.put("icon", icon);

        wdb.update("UserLocations",
                values,
                "_id=?",
                new String[]{String.valueOf(id)});

        wdb.close();
    }

    /**
     * Get list of locations.
     */
    public Cursor queryUserLocations() {
        AppLog.verbose("PersistentStorage", "quering for custom pins");

        SQLiteDatabase db = getReadableDb();

        // The database stays open for the cursor, so the caller must close the cursor and later
        // call close.
        Cursor c = db.query("UserLocations",
                new String[]{"_id", "label",
                        "latitude", "longitude",
                        "icon"}, null, null, null, null, null);

        return c;
    }

    private static class StorageHelper extends SQLiteOpenHelper {

        StorageHelper(final Context context) {
            // Version 18: when the stored version is lower, the helper runs onUpgrade before
            // handing out a database.
            super(context, "persistentstorage.db", null,
                    18);
        }

        @Override
        public void onCreate(final SQLiteDatabase db) {
            // A new install gets both tables here and never goes through onUpgrade.
            db.execSQL("CREATE TABLE UserLocations (_id INTEGER PRIMARY KEY,label TEXT,latitude INTEGER,longitude INTEGER,icon TEXT);");

            db.execSQL("CREATE TABLE ImageRatings (_id INTEGER PRIMARY KEY,imageId TEXT,rating INTEGER);");
        }

        @Override
        public void onUpgrade(final SQLiteDatabase db,
                              final int oldVersion,
                              final int newVersion) {

            // The steps add up: upgrading from version 1 creates ImageRatings and then drops the
            // three tables below, while upgrading from version 5 only drops them.
            if (oldVersion < 2) {
                db.execSQL("CREATE TABLE ImageRatings (_id INTEGER PRIMARY KEY,imageId TEXT,rating INTEGER);");
            }

            if (oldVersion < 18) {
                // IF EXISTS keeps each drop from failing when that table was never created.
                db.execSQL("DROP TABLE IF EXISTS pid_category");
                db.execSQL("DROP TABLE IF EXISTS cache_record");
                db.execSQL("DROP TABLE IF EXISTS pid");
            }
        }
    }
}
