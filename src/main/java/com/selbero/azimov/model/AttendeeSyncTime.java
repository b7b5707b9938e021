/*
 * Tracks, per attendee server id, when auxiliary attendee data was last synced: the constructor
 * reads the stored row from the user database, isFresh compares that time with the configured
 * lifetime, and save writes the current time back.
 */
package com.selbero.azimov.model;

import android.content.ContentValues;
import android.database.Cursor;

import net.sqlcipher.database.SQLiteDatabase;

import app.config.AppConfig;
import app.engagement.UserDatabaseManager;

/**
 * Sync time for auxiliary attendees
 */
public class AttendeeSyncTime {

    /**
     * Positions of sync_time and id in the cols array passed to the query below.
     */
    private int syncTimeIndex = 0;

    private int idIndex = 1;

    private int id = -1;

    private String serialRef = "-1";

    private long syncTime = -1;

    public AttendeeSyncTime(String attendeeServerId) {
        // The id "-1" skips the query, so syncTime stays -1 and isFresh is false for any lifetime
        // not larger than the current epoch time.
        if( !"-1".equals(attendeeServerId) ) {
            this.serialRef = attendeeServerId;
            final String[] cols = {
                    "sync_time", "id"
            };
            final String[] args = {
                this.serialRef
            };
            final Cursor c =
                    getDatabase().query("attendee_sync_time", cols, "serial_ref = ?", args, null,
                            null, null);
            if( c.moveToNext() ) {
                syncTime = c.getLong(syncTimeIndex);
                id = c.getInt(idIndex);
            }
            c.close();
        }
    }

    private SQLiteDatabase getDatabase() {

        return UserDatabaseManager.getInstance().getDatabase();
    }

    public boolean isFresh() {

        long lifetime = AppConfig.getAuxAttendeesLifetime();
        // Example: syncTime 1000 with a lifetime of 3600000 stays fresh while the current time is
        // below 3601000.
        return syncTime + lifetime > System.currentTimeMillis();
    }

    public void save() {

        final ContentValues insert = new ContentValues();
        insert.put("sync_time", System.currentTimeMillis());
        // Passing the id found by the constructor makes CONFLICT_REPLACE overwrite that row;
        // without it a new row is inserted. The in-memory syncTime is not changed here.
        if( id > -1 ) {
            insert.put("id", id);
        }
        insert.put("serial_ref", serialRef);
        getDatabase().insertWithOnConflict("attendee_sync_time", null, insert,
                SQLiteDatabase.CONFLICT_REPLACE);
    }
}
