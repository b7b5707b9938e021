/*
 * Stores live-stream messages, both the user's own posts and copies received from the server, in
 * one table of the encrypted user database. Local posts enter with synchronised 0.
 * queryUnsynchronised hands them to a sender, and markSynchronised flags them once sent. Server
 * copies arrive through insertMessage already synchronised. Because uuid is UNIQUE, a server copy
 * replaces any row with the same uuid. The two loader queries split messages into top-level stream
 * posts and replies threaded under an original uuid. Rows are scoped by the app's pid for syncing.
 */
package app.engagement;

import android.content.ContentValues;
import android.content.Context;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.pritelor.core.model.AppInfoProvider;
import com.pritelor.core.model.ProductCore;

import java.util.Date;
import java.util.List;
import java.util.UUID;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

import app.sync.AttendeeApi;

import app.util.DateUtil;
import app.util.AppLog;
import app.util.SqlCursorLoader;

public class SessionLiveMessageTable extends EventDataTable {

    /**
     * The uuid UNIQUE constraint is what makes insertMessage's CONFLICT_REPLACE overwrite an
     * existing copy of a message. The status default is the lowercased enum name, so it reads
     * "unmoderated".
     */
    public static final String createTableSql = "CREATE TABLE " + SessionLiveMessageTable.TABLE_NAME + " ( _id INTEGER PRIMARY KEY AUTOINCREMENT, "
            + "attendee_serial" + " INTEGER, "
            + "stream_id" + " TEXT, "
            + "pid" + " TEXT, "
            + "message" + " TEXT, "
            + "timestamp TIMESTAMP DEFAULT CURRENT_TIMESTAMP, "
            + "synchronised INTEGER DEFAULT(0), "
            + "stream_type" + " TEXT, "
            + SessionLiveMessageTable.COL_UUID + " TEXT UNIQUE, "
            + SessionLiveMessageTable.COL_ORIG_UUID + " TEXT, "
            + "status TEXT DEFAULT('" + SessionLiveMessageTable.ModerationStatus.UNMODERATED.name().toLowerCase() + "'),"
            + SessionLiveMessageTable.COL_VISIBLE + " INTEGER DEFAULT(1)," //default to visible
            + SessionLiveMessageTable.COL_ANONYMOUS + " INTEGER DEFAULT(0)" //default to non anonymous
            + ");";

    public enum MessageType {
        MESSAGE("m"), TWEET("t"),PHOTO("p");
        public final String shortName;
        MessageType(String shortName) {
            this.shortName = shortName;
        }
        /**
         * Matches on the one-letter code and falls back to MESSAGE for any unknown or null code,
         * e.g. "p" gives PHOTO and "x" gives MESSAGE.
         */
        public static MessageType fromShortName(String name) {
            for (MessageType type: MessageType.values()) {
                if (type.shortName.equals(name)) {
                    return type;
                }
            }
            return MESSAGE;
        }
    }

    /**
     * Stored in the status column as the lowercased name, e.g. "rejected".
     */
    public enum ModerationStatus {
        ALLOWED,
        UNMODERATED,
        REJECTED,
        MODERATOR,
    }

    private static final String TABLE_NAME = "SessionLiveStreamMessages";
    public static final String COL_UUID = "uuid";
    public static final String COL_ORIG_UUID = "orig_uuid";
    public static final String COL_VISIBLE = "visible";
    public static final String COL_ANONYMOUS = "anonymous";

    /**
     * Writes a message that already exists on the server, so synchronised is 1 and it is never
     * re-sent. With CONFLICT_REPLACE, a row holding the same uuid, such as the local copy of one's
     * own post, is deleted and replaced by this row. The ISO 8601 timestamp is parsed and
     * re-formatted through DateUtil before storing.
     */
    public static void insertMessage(String uuid, int sender, String streamId, String message, SessionLiveMessageTable.MessageType type, String timestamp, SessionLiveMessageTable.ModerationStatus status, int visible, String origId, boolean anonymous) {
        ContentValues vals = new ContentValues();
        vals.put("uuid",uuid);
        vals.put("attendee_serial", sender);
        vals.put("stream_id", streamId);
        vals.put("stream_type", type.shortName);
        vals.put("status", status.name().toLowerCase());
        vals.put("message", message);
        final Date postDate = DateUtil.parseIso8601(timestamp);
        vals.put("timestamp", DateUtil.formatUtcDateTime(postDate));
        vals.put("synchronised", 1);
        vals.put("pid", currentPid());
        vals.put(COL_VISIBLE,visible);
        vals.put(COL_ORIG_UUID,origId);
        vals.put(COL_ANONYMOUS,anonymous ? 1 : 0);
        SQLiteDatabase db = openDatabase();
        db.insertWithOnConflict(TABLE_NAME, null, vals, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Writes the user's own unsent post with synchronised 0 so queryUnsynchronised returns it. A
     * random uuid gives it the identity its server copy will later replace. timestamp, status and
     * visible are left to their column defaults. db.insert returns -1 on failure, and that is the
     * value logged.
     */
    public static void insertLocalMessage(String streamId, String message, SessionLiveMessageTable.MessageType type,String origId, boolean anonymous) {
        ContentValues vals = new ContentValues();
        vals.put("attendee_serial", AttendeeApi.getInstance().getUserId());
        vals.put("stream_id", streamId);
        vals.put("stream_type", type.shortName);
        vals.put("message", message);
        vals.put("synchronised", 0);
        vals.put("pid", currentPid());
        vals.put(COL_UUID, UUID.randomUUID().toString());
        vals.put(COL_ORIG_UUID,origId);
        vals.put(COL_ANONYMOUS,anonymous ? 1 : 0);
        SQLiteDatabase db = openDatabase();
        final long insert = db.insert(TABLE_NAME, null, vals);
        AppLog.verbose(TABLE_NAME, "Added " + insert);
    }

    /**
     * Normalises a null or empty pid to "" so stored rows and pid selections use the same value.
     */
    private static String currentPid() {
        String pid = ProductCore.getInstance().getComponent(AppInfoProvider.class).getAppInfo().getPid();
        if (TextUtils.isEmpty(pid)) {
            pid = "";
        }
        return pid;
    }

    /**
     * The argument order must match the three placeholders of buildStreamSelection: stream id,
     * visible = 1, then the local user's id.
     */
    private static String[] buildRecipientArgs(String streamId) {
        String localAttendeeId = Long.toString(AttendeeApi.getInstance().getUserId());
        return new String[]{streamId,"1",localAttendeeId};
    }

    /**
     * Top-level messages of a stream, newest first. The attendee_serial branch of the selection
     * keeps the user's own messages listed even when they are not visible.
     */
    public static SqlCursorLoader queryStreamMessages(Context context, String streamId) {
        String[] resultColumns = new String[]{BaseColumns._ID, "attendee_serial", "message", "stream_type", "timestamp", "synchronised", "status", COL_UUID, COL_ORIG_UUID, COL_ANONYMOUS};
        String where = buildStreamSelection();
        String[] whereVals = buildRecipientArgs(streamId);
        String sortOrder = "timestamp DESC";
        SQLiteDatabase db = openDatabase();
        return new SqlCursorLoader(context, db, TABLE_NAME, resultColumns, where, whereVals, sortOrder);
    }
    /**
     * Replies to originId, oldest first. Only visible rows match, with no exception for the user's
     * own replies.
     */
    public static SqlCursorLoader queryThreadMessages(Context context, String streamId, String originId) {
        String[] resultColumns = new String[]{BaseColumns._ID, "attendee_serial", "message", "stream_type", "timestamp", "synchronised", "status", COL_UUID, COL_ORIG_UUID, COL_ANONYMOUS};
        String where = "stream_id=? AND ("+COL_VISIBLE+"=?) AND " + COL_ORIG_UUID + "=?";
        String[] whereVals = new String[]{streamId,"1",originId};
        String sortOrder = "timestamp ASC";
        SQLiteDatabase db = openDatabase();
        return new SqlCursorLoader(context, db, TABLE_NAME, resultColumns, where, whereVals, sortOrder);
    }

    /**
     * Returns a raw cursor the caller must close. Only rows written under the current pid are
     * selected.
     */
    public static Cursor queryUnsynchronised(String streamId) {
        String[] resultColumns = new String[]{BaseColumns._ID, COL_UUID, "stream_type", "message", "timestamp", COL_ORIG_UUID, COL_ANONYMOUS};
        String where = "pid = ? AND stream_id = ? AND synchronised=0";
        String[] whereVals = {currentPid(), streamId};
        SQLiteDatabase db = openDatabase();
        return db.query(TABLE_NAME, resultColumns, where, whereVals, null, null, null);
    }


    /**
     * The ids are joined into the SQL text, e.g. [3, 7] gives "_id IN (3,7) AND pid = ?". Rows
     * from another pid are left untouched.
     */
    public static void markSynchronised(List<Integer> localIds) {
        ContentValues vals = new ContentValues();
        vals.put("synchronised", 1);
        SQLiteDatabase db = openDatabase();
        db.update(TABLE_NAME, vals, "_id IN (" + TextUtils.join(",", localIds) + ") AND pid = ?", new String[]{currentPid()});
    }
    /**
     * A message counts as top-level when orig_uuid is NULL or holds the literal text 'null'.
     */
    private static String buildStreamSelection() {
        return "stream_id=? AND (" + COL_VISIBLE + "=? OR " + "attendee_serial" + "=?) AND (" + SessionLiveMessageTable.COL_ORIG_UUID + " IS NULL OR " + SessionLiveMessageTable.COL_ORIG_UUID + " = 'null') ";
    }

}
