/*
 * Keeps the attendees of one meeting, read once per instance from the user database through the
 * link table, and writes attendees and their links back. The read happens on the first call to
 * describe or getAttendees.
 */
package app.controller;

import android.content.ContentValues;
import android.database.Cursor;

import app.engagement.UserDatabaseManager;
import app.util.CursorUtil;

import com.selbero.azimov.model.MeetingAttendee;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Handle attendees list for  a meeting
 */
public class MeetingAttendeeList {

    private String meetingSerial = "-1";
    private List<MeetingAttendee> attendees = new ArrayList<>();
    private boolean loaded = false;

    public MeetingAttendeeList(String serial) {
        this.meetingSerial = serial;
    }

    /**
     * Save attendee meeting links
     *
     * @param attendee the attendee to link
     */
    private void saveLink(MeetingAttendee attendee) {
        ContentValues values = new ContentValues();
        values.put("attendee_serial", attendee.getSerial());
        // CONFLICT_REPLACE makes a link insert that breaks a uniqueness constraint replace the old
        // row instead of failing.
        values.put("meeting_serial", meetingSerial);
        SQLiteDatabase db = UserDatabaseManager.getInstance().getDatabase();
        db.insertWithOnConflict("meeting_attendee_links", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Appends to the list rather than replacing it, so attendees added before the first read stay
     * alongside the stored ones. The cursor is closed after reading.
     */
    private void loadAttendees() {
        if (!loaded) {
            String allColumns = CursorUtil.joinEnums(EnumSet.allOf(MeetingAttendee.AttendeeColumn.class));
            String sql = "SELECT " + allColumns + " FROM meeting_attendee"
                    + " JOIN meeting_attendee_links on attendee_serial"
                    + " = " + MeetingAttendee.AttendeeColumn.serial
                    + " WHERE meeting_serial = ?";

            SQLiteDatabase db = UserDatabaseManager.getInstance().getDatabase();
            Cursor cursor = db.rawQuery(sql, new String[]{meetingSerial});
            while (cursor.moveToNext()) {
                attendees.add(new MeetingAttendee(cursor));
            }
            cursor.close();
            loaded = true;
        }
    }

    /**
     * Set attendees on meeting
     *
     * @param attendee the attendee to add
     */
    public void addAttendee(MeetingAttendee attendee) {
        attendees.add(attendee);
    }

    /**
     * One "first last" line per attendee, each ending in a newline: two attendees give "A B\nC
     * D\n"; with none the result has no text.
     */
    public String describe() {

        loadAttendees();

        StringBuilder d = new StringBuilder();

        for (MeetingAttendee attendee : attendees) {
            d.append(attendee.getFirstName()).append(" ").append(attendee.getLastName()).append("\n");
        }

        return d.toString();
    }

    public List<MeetingAttendee> getAttendees() {
        loadAttendees();
        return attendees;
    }

    /**
     * Checks only what is in memory; it does not trigger the database read.
     */
    public boolean hasAttendees() {
        return !attendees.isEmpty();
    }

    /**
     * Save all attendees and the links
     */
    public void saveAll() {
        // Save all attendees
        for (MeetingAttendee attendee : attendees) {
            // Each attendee row is saved before its link row.
            attendee.save();
            saveLink(attendee);
        }
    }
}
