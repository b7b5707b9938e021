/*
 * Represents one row of meeting_attendee, built from a cursor, loaded lazily by serial, or saved
 * with CONFLICT_REPLACE. The serial is a string. Its default of -1 makes save() derive a serial
 * from the name.
 */
package com.selbero.azimov.model;

import android.content.ContentValues;
import android.database.Cursor;

import app.engagement.UserDatabaseManager;

import net.sqlcipher.database.SQLiteDatabase;

public class MeetingAttendee
{

    public static final String CREATE_TABLE_SQL = "CREATE TABLE meeting_attendee ("

            + AttendeeColumn.first_name + " text, " + AttendeeColumn.last_name + " text,"
            + AttendeeColumn.serial + " integer PRIMARY KEY)";

    /**
     * Ordinals are the column indexes for the cursor constructor and for load(), which requests
     * the columns in this same order.
     */
    public enum AttendeeColumn
    {
        first_name, last_name, serial;
    }

    private String firstName = "";
    private String lastName = "";
    private String serial = "-1";
    private boolean loaded;

    public MeetingAttendee(Cursor cursor)
    {
        firstName = cursor.getString(AttendeeColumn.first_name.ordinal());
        lastName = cursor.getString(AttendeeColumn.last_name.ordinal());
        serial = cursor.getString(AttendeeColumn.serial.ordinal());
    }

    /**
     * Uses the decimal hash of first and last name joined without a separator. So Ann with Lee and
     * An with nLee get the same serial, and the later save replaces the earlier row.
     */
    private String generateSerial()
    {
        return "" + (firstName + lastName).hashCode();
    }

    private SQLiteDatabase getDatabase()
    {
        return UserDatabaseManager.getInstance().getDatabase();
    }

    /**
     * Queries at most once per instance; if no row matches, the current names stay and loaded is
     * still set.
     */
    private void load()
    {
        if (loaded)
        {
            return;
        }

        AttendeeColumn[] columns = AttendeeColumn.values();
        String[] cols = new String[columns.length];

        for (int i = 0; i < columns.length; i++)
        {
            cols[i] = columns[i].name();
        }

        Cursor query = getDatabase().query("meeting_attendee", cols,
                AttendeeColumn.serial + " = ?",
                new String[] { serial }, null, null, null);

        try
        {
            if (query.moveToNext())
            {
                lastName = query.getString(AttendeeColumn.last_name.ordinal());
                firstName = query.getString(AttendeeColumn.first_name.ordinal());
            }
        }
        finally
        {
            query.close();
        }

        loaded = true;
    }

    public String getFirstName()
    {
        load();

        return firstName;
    }

    public String getLastName()
    {
        load();

        return lastName;
    }

    public String getSerial()
    {
        return serial;
    }

    public boolean save()
    {
        ContentValues values = new ContentValues();

        values.put(AttendeeColumn.first_name.name(), firstName);
        values.put(AttendeeColumn.last_name.name(), lastName);

        if ("-1".equals(serial))
        {
            serial = generateSerial();
        }

        values.put(AttendeeColumn.serial.name(), serial);

        // Returns whether the returned row id is above zero; insertWithOnConflict returns -1 on
        // failure.
        return getDatabase().insertWithOnConflict("meeting_attendee", null, values,
                SQLiteDatabase.CONFLICT_REPLACE) > 0;
    }

}
