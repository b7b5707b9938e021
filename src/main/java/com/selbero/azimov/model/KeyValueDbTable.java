/*
 * Caches one database table as a string map from key to value, with keys trimmed and lower-cased.
 * The cache is filled in the constructor and filled again whenever it is found empty. getBlob
 * bypasses the cache and reads the value column straight from the database. Lookups that fail
 * throw KeyValueException, never return a default, except getBlob, which returns an empty array
 * when the database is missing or closed.
 */
package com.selbero.azimov.model;

import android.database.Cursor;

import java.util.HashMap;
import java.util.Locale;

import app.util.AppLog;
import app.util.AppUtil;
import app.util.CursorUtil;
import app.util.SqliteDB;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteException;

public class KeyValueDbTable {
    /**
     * Keys are stored trimmed and lower-cased. Blob-typed values are stored only as "true" or
     * "false".
     */
    private final HashMap<String, String> cache = new HashMap<String, String>();
    private final SQLiteDatabase database;
    private final String table;
    private final String keyColumn;
    private final String valueColumn;
    private final String titleColumn;

    public static class KeyValueException extends Exception {
        KeyValueException() {
            super();
        }

        KeyValueException(Throwable t) {
            super(t);
        }

        KeyValueException(String message) {
            super(message);
        }
    }

    public KeyValueDbTable(SQLiteDatabase database, String tableName, String keyColumn,
                           String valueColumn, String titleColumn) {
        this.database = database;
        this.table = tableName;
        this.keyColumn = keyColumn;
        this.valueColumn = valueColumn;
        this.titleColumn = titleColumn;

        // With a null or closed database, or a missing table, the cache stays empty, and the first
        // getCachedValue tries to fill it again.
        rebuildMemoryCache2();
    }

    /**
     * The key is matched case-insensitively through COLLATE NOCASE but is not trimmed, unlike
     * getCachedValue. The first row is used, and an empty value column falls back to the title
     * column.
     */
    public byte[] getBlob(String key) throws KeyValueException {
        if (database == null || !database.isOpen()) {
            return new byte[] {};
        }

        Cursor q = null;
        try {
            // fetch 1 node with extracted key
            q = database.query(table,
                    new String[]{valueColumn, titleColumn}, keyColumn + " = ? COLLATE NOCASE",
                    new String[]{key}, null, null, null, "1");

            if (q == null || q.getCount() <= 0 || !q.moveToFirst()) {
                throw new KeyValueException("No blob value for: " + key);
            }
            byte[] value = q.getBlob(0);
            if (value == null || value.length == 0) {
                value = q.getBlob(1);
            }
            return value;

        } catch (SQLiteException e) {
            throw new KeyValueException(e);
        } finally {
            CursorUtil.closeQuietly(q);
        }
    }

    /**
     * A null key throws. The key is normalized before lookup, so " Title " finds "title". A key
     * that is present with a null value returns null, while an absent key throws.
     */
    public String getCachedValue(String key) throws KeyValueException {
        if (key == null) {
            throw new KeyValueException();
        }

        // ensure not null | empty
        if (cache == null || cache.isEmpty()) {
            // rebuild
            rebuildMemoryCache2();
        }

        final HashMap<String, String> cacheObj = cache;
        final String param = key.trim().toLowerCase(Locale.US);
        if (cacheObj.containsKey(param)) {
            return cacheObj.get(param);
        }

        throw new KeyValueException("No cached value for: " + param);
    }

    public boolean isOpen() {
        return database != null && database.isOpen();
    }

    public void rebuildMemoryCache2() {

        // A closed or missing database, or a missing table, returns before the clear below, so any
        // earlier cache contents remain.
        if (database == null || !database.isOpen()) {
            return;
        }

        final SqliteDB thisWrapper = new SqliteDB(database);

        // if table does not exist, don't try to build
        if (!SqliteDB.tableExists(thisWrapper, table)) {
            return;
        }

        cache.clear();
        final String[] columnNames = new String[]{keyColumn, valueColumn, titleColumn};
        Cursor cursor = null;
        String cKey;
        try {
            cursor = database.query(table, columnNames, null, null, null, null, null);

            while (cursor.moveToNext()) {
                try {
                    cKey = cursor.getString(0);
                    // Null or blank keys are skipped; if two keys normalize to the same value, the
                    // later row overwrites the earlier one.
                    if (!AppUtil.hasText(cKey)) {
                        continue;
                    }
                    cKey = cKey.trim().toLowerCase(Locale.US);

                    if (cursor.getType(1) != Cursor.FIELD_TYPE_BLOB) {

                        // fall back to the title column when the value is empty
                        String value = cursor.getString(1);
                        if (value == null || value.length() == 0) {
                            value = cursor.getString(2);
                        }
                        cache.put(cKey, value);

                    } else {
                        // blobs are cached only as a presence flag
                        cache.put(cKey, String.valueOf(!cursor.isNull(1)));
                    }
                } catch (Exception e) {
                    // A failing row is logged and skipped, and the remaining rows are still
                    // cached.
                    AppLog.errorWithThrowable("KeyValueDbTable", "rebuildMemoryCache()", e);
                }
            }
        } finally {
            CursorUtil.closeQuietly(cursor);
        }


    }
}
