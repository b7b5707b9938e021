/*
 * Stores and queries one-to-one messages in the DirectMessages table. Each row is keyed to the
 * other attendee's serial and scoped to the current profile id. Messages written locally by
 * sendMessage start with synchronised = 0 and a random UUID, so getUnsyncedMessages returns them
 * until markSynchronised flags them. Messages stored through insertMessage arrive already
 * synchronised and replace any row they conflict with. getConversation and getInboxCursor return
 * SqlCursorLoader instances, and getUnreadCount counts received rows with read = 0.
 */
package app.engagement;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.pritelor.core.model.AppInfoProvider;
import com.pritelor.core.model.CoreModel;

import java.util.List;
import java.util.UUID;

import net.sqlcipher.database.SQLiteDatabase;

import app.util.DateUtil;
import app.util.SqlCursorLoader;
import app.util.SqlQuery;

/**
 * Database helper class for managing direct messages.
 */
public class DirectMessages extends EventDataTable {


    /**
     * Store an outgoing direct message to another attendee.
     */
    public static void sendMessage(int otherAttendeeSerial, String message) {
        // Sent messages are stored as already read, so they never count toward getUnreadCount,
        // which only looks at sent = 0.
        ContentValues values = new ContentValues();
        values.put("other_attendee_serial", otherAttendeeSerial);
        values.put("sent", 1);
        values.put("message", message);
        values.put("synchronised", 0);
        values.put("read", 1);
        values.put("pid", getProfileId());
        values.put("uuid", UUID.randomUUID().toString());
        SQLiteDatabase db = openDatabase();
        db.insert("DirectMessages", null, values);
    }

    /**
     * Insert or replace an entry in the direct message database table with
     * a set of values.
     *
     * @return `true` if saved successfully, `false` otherwise.
     */
    public static boolean insertMessage(int otherAttendeeSerial, boolean sent, String message, String timestamp, String uuid) {
        ContentValues values = new ContentValues();
        values.put("other_attendee_serial", otherAttendeeSerial);
        // For received messages read is not set, and a replace deletes the old row before
        // inserting, so an earlier read flag is not carried over.
        values.put("sent", sent);
        if (sent) {
            values.put("read", 1);
        }
        values.put("message", message);
        // The incoming ISO 8601 timestamp is rewritten in the same UTC format the local writes
        // use, so the timestamp ordering in the conversation and inbox queries compares one
        // format.
        values.put("timestamp", DateUtil.formatUtcDateTime(DateUtil.parseIso8601(timestamp)));
        values.put("synchronised", 1);
        values.put("pid", getProfileId());
        values.put("uuid", uuid);
        SQLiteDatabase db = openDatabase();
        // A conflicting row, as defined by the table's constraints, is removed and the new one
        // inserted; insertWithOnConflict returns -1 on failure, which becomes false.
        long result = db.insertWithOnConflict("DirectMessages", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        return result != -1;
    }

    /**
     * Mark messages by this attendee as read.
     */
    public static void markRead(int otherAttendeeSerial) {
        ContentValues values = new ContentValues();
        values.put("read", 1);
        SQLiteDatabase db = openDatabase();
        // Marks every message with that attendee for this profile, sent and received alike.
        db.update("DirectMessages", values,
                "other_attendee_serial =? AND pid = ?",
                new String[]{Integer.toString(otherAttendeeSerial), getProfileId()});
    }

    /**
     * Get a list of messages exchanged with another attendee.
     */
    public static SqlCursorLoader getConversation(Context context, long otherAttendeeSerial) {
        String[] projectionIn = new String[]{
                BaseColumns._ID,
                "other_attendee_serial",
                "sent",
                "message",
                "timestamp",
                "synchronised"
        };
        String selection = "other_attendee_serial=? AND pid=?";
        String[] selectionArgs = new String[]{Long.toString(otherAttendeeSerial), getProfileId()};
        String sortOrder = "timestamp ASC";
        // Rows come back oldest first so the thread reads in order.
        return new SqlCursorLoader(
                context,
                openDatabase(),
                "DirectMessages",
                projectionIn,
                selection,
                selectionArgs,
                sortOrder);
    }

    /**
     * Get a loader of inbox entries.
     */
    public static SqlCursorLoader getInboxCursor(Context context) {
        SqlQuery sql = new SqlQuery();

        // Groups rows per other attendee. The correlated subquery takes the message of that
        // attendee's newest row, count(*) is the thread length, sum(read) is how many are read,
        // and max(timestamp) orders threads newest first. For example, three messages with one
        // unread give count 3 and sum 2.
        sql.append("SELECT " +
                BaseColumns._ID + "," +
                "other_attendee_serial,(" +
                "SELECT message FROM DirectMessages last_message " +
                " WHERE last_message.other_attendee_serial = inbox.other_attendee_serial" +
                " AND pid=? ORDER BY timestamp DESC" +
                "), count(*), sum(" + "read" + ")," +
                "max(timestamp) AS timestamp" +
                " FROM " + "DirectMessages" + " inbox" +
                " WHERE " + "pid" + "=?" +
                " GROUP BY " + "other_attendee_serial" +
                " ORDER BY " + "timestamp" + " DESC");
        // The two identical profile ids fill the placeholder in the subquery first and then the
        // one in the outer WHERE.
        return new SqlCursorLoader(context, openDatabase(),
                sql.getSql(), new String[]{getProfileId(), getProfileId()});
    }

    private static String getProfileId() {
        String result = CoreModel.getInstance().getComponent(AppInfoProvider.class).getAppInfo().getProfileId();
        if (TextUtils.isEmpty(result)) {
            return "";
        } else {
            return result;
        }
    }

    /**
     * Fetch a list of all unsynced messages.
     */
    public static Cursor getUnsyncedMessages() {
        // The caller must close the returned cursor.
        SQLiteDatabase db = openDatabase();
        Cursor cursor = db.query(
                "DirectMessages",
                new String[]{
                        BaseColumns._ID,
                        "other_attendee_serial",
                        "sent",
                        "message",
                        "timestamp", "uuid"
                },
                "pid = ? AND synchronised=0",
                new String[]{getProfileId()},
                null, null, null);
        return cursor;
    }

    /**
     * Get the total number of unread received messages.
     */
    public static int getUnreadCount() {
        SQLiteDatabase db = openDatabase();
        // Only received unread rows are counted, using the cursor's row count rather than a COUNT
        // query.
        Cursor cursor = db.query(
                "DirectMessages",
                new String[]{BaseColumns._ID},
                "pid = ? AND read=0 AND sent=0",
                new String[]{getProfileId()},
                null, null, null);
        int unread = cursor.getCount();
        cursor.close();
        return unread;
    }

    /**
     * Mark rows in the database as being synchronized.
     */
    public static void markSynchronised(List<Integer> rowIds) {
        ContentValues values = new ContentValues();
        values.put("synchronised", 1);
        SQLiteDatabase db = openDatabase();
        // Only synchronised is set, e.g. ids [2, 5] give _id IN (2,5) for this profile.
        db.update("DirectMessages", values,
                "_id IN (" + TextUtils.join(",", rowIds) + ") AND pid = ?",
                new String[]{getProfileId()});
    }
}
