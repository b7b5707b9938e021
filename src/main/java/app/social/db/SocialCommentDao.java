/*
 * Reads and writes comments in the social_comment table, turning each row into a ScheduleItem and
 * back. MessageStore calls getCommentsForParent while building a message and saveComments while
 * saving one. getUnsyncedComments and markSynced work on the synced column to track which comments
 * still need syncing.
 */
package app.social.db;

import android.content.ContentValues;

import com.selbero.azimov.model.Attendee;
import com.selbero.azimov.model.Message2;
import com.selbero.azimov.model.ScheduleItem;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import app.engagement.UserDatabaseManager;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

import app.util.DateUtil;

public class SocialCommentDao {
    /**
     * Order read by position in readComment: index 0 uuid through 8 visible.
     */
    private static final String[] COLUMNS = new String[]{
            "uuid",
            "parent_uuid",
            "message",
            "status",
            "attendee_id",
            "anonymous",
            "date",
            "synced",
            "visible"
    };

    /**
     * Reads each column by its COLUMNS index; anonymous, synced and visible are true only when the
     * stored value is exactly 1.
     */
    private ScheduleItem readComment(List<ScheduleItem> comments, Cursor cursor) {
        String uuid = cursor.getString(0);
        String message = cursor.getString(2);
        String status = cursor.getString(3);
        long attendeeId = cursor.getLong(4);
        boolean anonymous = cursor.getInt(5) == 1;
        Date date = DateUtil.parseUtcDateTime(cursor.getString(6));
        boolean synced = cursor.getInt(7) == 1;
        String parent = cursor.getString(1);
        boolean visible = cursor.getInt(8) == 1;
        return new ScheduleItem(uuid, message, status, new Attendee(attendeeId), anonymous, date, synced, parent, visible);
    }

    /**
     * The parent argument is stored as parent_uuid.
     */
    private ContentValues toValues(ScheduleItem comment, String parent) {
        // Mirrors readComment: getSecondLabel is the uuid, getFirstLabel the message, getEntry the
        // status, getId the attendee, isFlagged anonymous, isPinned synced and isEnabled visible,
        // with booleans written as 1 or 0.
        ContentValues values = new ContentValues();
        values.put("uuid", comment.getSecondLabel());
        values.put("parent_uuid", parent);
        values.put("message", comment.getFirstLabel());
        values.put("status", comment.getEntry());
        values.put("attendee_id", comment.getId());
        values.put("anonymous", comment.isFlagged() ? 1 : 0);
        values.put("date", DateUtil.formatUtcDateTime(comment.getDate()));
        values.put("synced", comment.isPinned() ? 1 : 0);
        values.put("visible", comment.isEnabled() ? 1 : 0);
        return values;
    }

    private SQLiteDatabase getDatabase() {
        return UserDatabaseManager.getInstance().getDatabase();
    }

    public List<ScheduleItem> getCommentsForParent(String parent) {
        List<ScheduleItem> comments = new ArrayList<>();
        // Only visible comments of this parent, oldest first by the stored date text.
        Cursor cursor = getDatabase().query("social_comment", COLUMNS, "parent_uuid = ? AND visible = ?", new String[]{parent, "1"}, null, null, "date");
        while (cursor.moveToNext()) {
            comments.add(readComment(comments, cursor));
        }
        cursor.close();
        return comments;
    }

    public List<ScheduleItem> getUnsyncedComments() {
        List<ScheduleItem> comments = new ArrayList<>();
        // Hidden comments are included too, in no set order.
        Cursor cursor = getDatabase().query("social_comment", COLUMNS, "synced = ?", new String[]{"0"}, null, null, null);
        while (cursor.moveToNext()) {
            comments.add(readComment(comments, cursor));
        }
        cursor.close();
        return comments;
    }

    public void markSynced(String uuid) {
        ContentValues values = new ContentValues();
        values.put("synced", 1);
        // Sets synced to 1 for the row with this uuid; an unknown uuid updates nothing.
        getDatabase().update("social_comment", values, "uuid = ?", new String[]{uuid});
    }

    public void saveComment(ScheduleItem comment, String parent) {
        ContentValues values = toValues(comment, parent);
        // A comment with the same uuid is replaced, so resaving a message rewrites its comments
        // instead of duplicating them.
        getDatabase().insertWithOnConflict("social_comment", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void saveComments(Message2 message) {
        // Walks indexes 0 up to getCommentCount, skipping any slot for which getAttachment returns
        // null.
        for (int i = 0; i < message.getCommentCount(); i++) {
            ScheduleItem comment = message.getAttachment(i);
            if (comment != null) {
                saveComment(comment, message.getUuid());
            }
        }
    }
}
