/*
 * Holds one message of a session's live stream, read from the cursor's current row when
 * constructed, and keeps no link to the cursor afterwards. The cursor must already be positioned
 * on a row of the stream or thread query. The stored status text is turned into a moderation
 * status only when getRole is called.
 */
package chat;

import android.database.Cursor;
import android.text.TextUtils;

import java.io.Serializable;
import java.util.Locale;

import app.engagement.SessionLiveMessageTable;

/**
 * One message of a session's live stream, read from a row of SessionLiveMessageTable's stream or
 * thread query.
 */
public class SessionMessage implements Serializable {
    private final long authorId;
    private final String content;
    private final String timestamp;
    private final String status;
    private final String messageId;
    private final boolean anonymous;

    public SessionMessage(Cursor cursor) {
        // Each getColumnIndexOrThrow throws IllegalArgumentException if the query did not select
        // that column, so every column read here must be in the projection.
        authorId = cursor.getLong(cursor.getColumnIndexOrThrow("attendee_serial"));
        content = cursor.getString(cursor.getColumnIndexOrThrow("message"));
        timestamp = cursor.getString(cursor.getColumnIndexOrThrow("timestamp"));
        status = cursor.getString(cursor.getColumnIndexOrThrow("status"));
        messageId = cursor.getString(cursor.getColumnIndexOrThrow(SessionLiveMessageTable.COL_UUID));
        // Only a stored 1 counts as anonymous; 0, or any other number, reads as named.
        anonymous = cursor.getInt(cursor.getColumnIndexOrThrow(SessionLiveMessageTable.COL_ANONYMOUS)) == 1;
    }

    public long getAuthorId() {
        return authorId;
    }

    public String getContent() {
        return content;
    }

    /**
     * False both for a null timestamp and for an empty one.
     */
    public boolean hasTimestamp() {
        return !TextUtils.isEmpty(timestamp);
    }

    public String getTimestamp() {
        return timestamp;
    }

    /**
     * The moderation status, stored as the lower-case name; an unknown one counts as unmoderated.
     */
    public SessionLiveMessageTable.ModerationStatus getRole() {
        try {
            // Locale.US keeps the upper-casing the same on every device; under a Turkish locale
            // "visible" would otherwise become "VİSİBLE". A null status throws
            // NullPointerException, and a name with no matching constant throws
            // IllegalArgumentException; both are RuntimeExceptions and fall to UNMODERATED.
            return SessionLiveMessageTable.ModerationStatus.valueOf(status.toUpperCase(Locale.US));
        } catch (RuntimeException e) {
            return SessionLiveMessageTable.ModerationStatus.UNMODERATED;
        }
    }

    public String getMessageId() {
        return messageId;
    }

    public boolean isAnonymous() {
        return anonymous;
    }
}
