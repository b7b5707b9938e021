/*
 * Stores social messages in social_messages and reads them back as Message2 objects, handing
 * comments to SocialCommentDao, hash tags to HashTagDao and likes to LikeCache. Saving writes the
 * message row, its comments, tag links and likes, then a messages_sync row with its sync flag. The
 * single-message and visible-message reads drop any uuid listed in the deleted table. A static
 * counter under a static lock is shared by all instances and bumped by recorded deletions and by
 * saves that ask for it, and such saves also post a RefreshEvent on the UI thread. A per-instance
 * filter hash tag narrows getVisibleMessages.
 */
package app.social.db;

import android.content.ContentValues;
import android.text.TextUtils;

import com.selbero.azimov.model.Attendee;
import com.selbero.azimov.model.Message2;
import com.selbero.azimov.model.ScheduleItem;
import com.selbero.azimov.model.LikeCache;
import com.selbero.azimov.model.PreferencesStore;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import app.engagement.UserDatabaseManager;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

import org.json.JSONException;
import org.json.JSONObject;

import app.events.PictureInfo;

import app.util.AppUtil;
import app.util.DateUtil;
import app.util.HashtagUtil;
import app.util.AppLog;

import app.config.AppConfig;

import app.bus.EventBus;
import app.bus.events.RefreshEvent;

/**
 * Persists social messages together with their comments, hash tags, likes, sync state and deletions.
 */
public class MessageStore {

    /**
     * Log tag passed to AppLog when a stored value cannot be parsed.
     */
    private static final String TAG = "wr.c";

    /**
     * Static, so one lock guards syncCount across every MessageStore instance.
     */
    private static final Object lock = new Object();
    private final SocialCommentDao commentDao;
    private final HashTagDao hashTagDao;
    /**
     * Static count shared by all instances; every read and change of it in this class is made
     * under lock.
     */
    private static int syncCount;
    /**
     * Hash tag used by getVisibleMessages; null or empty means no tag filter.
     */
    private String filterSerial;

    public MessageStore() {
        commentDao = new SocialCommentDao();
        hashTagDao = new HashTagDao();
        filterSerial = null;
    }

    /**
     * Joins the names in getColumns order, which fromCursor's positional indexes depend on.
     */
    private String getColumnList() {
        return TextUtils.join(",", getColumns());
    }

    /**
     * Avatar and thumbnail are stored as JSON text; when one is null its column is left out, and
     * because inserts replace the whole row on conflict that column then takes the table default.
     */
    private ContentValues toValues(Message2 message) {
        ContentValues values = new ContentValues();
        values.put("uuid", message.getUuid());
        values.put("parent_uuid", message.getMessageName());
        values.put("author_id", message.getCategoryId());
        // Written as UTC text through DateUtil; fromCursor reads it back with parseUtcDateTime.
        values.put("date", DateUtil.formatUtcDateTime(message.getDate()));
        values.put("comment_count", message.getCommentCount());
        values.put("like_count", message.getLikeCount());
        PictureInfo avatar = message.getAvatar();
        if (avatar != null) {
            values.put("small_image_url", avatar.toJson().toString());
        }
        PictureInfo thumbnail = message.getThumbnail();
        if (thumbnail != null) {
            values.put("large_image_url", thumbnail.toJson().toString());
        }
        values.put("message", message.getFirstLabel());
        values.put("anonymous", message.isHighlighted());
        values.put("visible", message.isFlagged());
        values.put("image_path", message.getLink());
        return values;
    }

    /**
     * Reads by position in getColumns order: 0 uuid, 1 parent_uuid, 2 author_id, 3 date, 4
     * like_count, 5 comment_count, 6 small_image_url, 7 message, 8 anonymous, 9 large_image_url,
     * 10 visible, 11 image_path.
     */
    private Message2 fromCursor(Cursor cursor) {
        String uuid = cursor.getString(0);
        String messageName = cursor.getString(1);
        long attendeeSerial;
        try {
            // A non-numeric or null author id makes Long.valueOf throw NumberFormatException,
            // which is logged and turned into the serial -1.
            attendeeSerial = Long.valueOf(cursor.getString(2));
        } catch (NumberFormatException e) {
            AppLog.verboseWithError(TAG, e.getMessage(), e);
            attendeeSerial = -1;
        }
        Attendee author = new Attendee(attendeeSerial);
        Date date = DateUtil.parseUtcDateTime(cursor.getString(3));
        int likeCount = cursor.getInt(4);
        String message = cursor.getString(7);
        PictureInfo avatar = null;
        String smallUrlString = cursor.getString(6);
        // An empty string or JSON that fails to parse leaves the avatar null; the error is only
        // logged.
        if (!TextUtils.isEmpty(smallUrlString)) {
            try {
                JSONObject pictureJson = new JSONObject(smallUrlString);
                avatar = new PictureInfo(pictureJson);
            } catch (JSONException e) {
                AppLog.verboseWithError(TAG, "Error creating picture json from db", e);
            }
        }
        PictureInfo thumbnail = null;
        String largeUrlString = cursor.getString(9);
        if (!TextUtils.isEmpty(largeUrlString)) {
            try {
                JSONObject pictureJson = new JSONObject(largeUrlString);
                thumbnail = new PictureInfo(pictureJson);
            } catch (JSONException e) {
                AppLog.verboseWithError(TAG, "Error creating large picture json from db", e);
            }
        }

        int commentCount = cursor.getInt(5);
        // Only a stored value of exactly 1 reads as true, here and for visible below.
        boolean anonymous = (cursor.getInt(8) == 1);
        // Each row triggers two more queries and a LikeCache lookup, so reading ten messages runs
        // twenty extra queries.
        List<ScheduleItem> comments = commentDao.getCommentsForParent(uuid);
        List<String> tags = hashTagDao.getHashTagsForMessage(uuid);
        List<Message2.AttendeeLike> attendeeLikes = LikeCache.getInstance().getAttendeeLikes(uuid);
        boolean visible = (cursor.getInt(10) == 1);
        String imageHref = cursor.getString(11);
        return new Message2(uuid, messageName, author, date, likeCount, commentCount, avatar, thumbnail, message, attendeeLikes, comments, anonymous, tags, visible, imageHref);
    }

    private String[] getColumns() {
        return new String[]{
                "uuid",
                "parent_uuid",
                "author_id",
                "date",
                "like_count",
                "comment_count",
                "small_image_url",
                "message",
                "anonymous",
                "large_image_url",
                "visible",
                "image_path"
        };
    }

    private SQLiteDatabase getDatabase() {
        return UserDatabaseManager.getInstance().getDatabase();
    }

    /**
     * Each instance gets its own filter but shares the static sync counter.
     */
    public static MessageStore create() {
        return new MessageStore();
    }

    /**
     * Writes the row, then comments, tag links and likes keyed by the same uuid; the own-like
     * removal runs last so it overrides any like just saved.
     */
    private void insertMessage(Message2 message) {
        ContentValues values = toValues(message);
        // CONFLICT_REPLACE deletes a row that clashes on a unique key and inserts the new one, so
        // resaving a message overwrites it.
        getDatabase().insertWithOnConflict("social_messages", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        commentDao.saveComments(message);
        hashTagDao.linkHashTags(message.getTags(), message.getUuid());
        LikeCache.getInstance().saveAttendeeLikes(message.getLikes(), message.getUuid());
        if (message.isNotLiked()) {
            LikeCache.getInstance().removeMyLike(message.getUuid());
        }
    }

    /**
     * Stores the flag as the text 1 or 0, the same form getUnsyncedMessages filters on with 0.
     */
    private void insertSyncState(String uuid, boolean synced) {
        ContentValues values = new ContentValues();
        values.put("message_uuid", uuid);
        values.put("synced", synced ? "1" : "0");
        getDatabase().insertWithOnConflict("messages_sync", null, values, SQLiteDatabase.CONFLICT_REPLACE); 
    }

    /**
     * Plain insert, so recording the same serial twice adds two rows. This increment is
     * guarded by lock.
     */
    public void recordDeletion(String deletedSerial) { 
        ContentValues values = new ContentValues();
        values.put("deleted_serial", deletedSerial);
        // The synced column is not set here, so the new row takes the table default;
        // getUnsyncedDeletions lists rows whose synced is 0.
        getDatabase().insert("deleted", null, values);
        synchronized (lock) {
            syncCount++;
        }
    }

    public Message2 getMessageByUuid(String uuid) {
        // The LEFT JOIN keeps messages with no deletion row, and deleted_serial IS NULL then drops
        // those that have one; null is returned when the message is hidden, deleted or absent.
        Cursor cursor = getDatabase().rawQuery("SELECT " + getColumnList() + " FROM social_messages LEFT JOIN deleted ON deleted_serial = uuid WHERE " +
                "visible = ? AND " +
                "uuid = ? " +
                " AND deleted_serial IS NULL", new String[]{"1", uuid});
        Message2 message = null;
        if (cursor.moveToFirst()) {
            message = fromCursor(cursor);
        }
        cursor.close();
        return message;
    }

    /**
     * Returns the visible, not deleted top-level messages, newest first, limited to the
     * filter hash tag if one is set.
     *
     * @return - list of messages
     */
    public List<Message2> getVisibleMessages() {
        List<Message2> messages = new ArrayList<>();
        String selectionSuffix;
        // With no tag filter (null or empty), only visibility restricts the rows.
        if (TextUtils.isEmpty(filterSerial)) {
            selectionSuffix = "visible = ? ";
        } else {
            // Builds a quoted uuid list with single quotes doubled: linked ids a'b and c give
            // 'a''b','c'; a tag with no links gives an empty IN list and so no messages.
            List<String> linkedMessages = hashTagDao.getMessagesForHashTag(filterSerial);
            StringBuilder stringBuilder = new StringBuilder();
            for (String item : linkedMessages) {
                if (stringBuilder.length() > 0) {
                    stringBuilder.append(",");
                }
                stringBuilder.append("'");
                // A null item is appended as the text null inside quotes.
                stringBuilder.append(item != null ? item.replace("'", "''") : null);
                stringBuilder.append("'");
            }
            selectionSuffix = "visible = ?  AND uuid in(" + stringBuilder.toString() + ")";
        }

        // Top-level means parent_uuid is null or holds the text null; newest first by the stored
        // date text.
        String query = "SELECT " + getColumnList() + " FROM social_messages LEFT JOIN deleted ON deleted_serial = uuid " +
                "WHERE " + selectionSuffix + " AND deleted_serial IS NULL AND ( parent_uuid IS NULL OR parent_uuid = \"null\" ) ORDER BY date DESC";
        Cursor cursor = getDatabase().rawQuery(query, new String[]{"1"});
        // Holds the uuid of the most recent message kept so far.
        String message = null;
        final Boolean showAnonymous = AppConfig.isPsnAnonymousMessagesShown();
        while (cursor.moveToNext()) {
            Message2 item = fromCursor(cursor);
            // When anonymous messages are shown every row is kept; otherwise only rows whose
            // isCategoryEnabled is true.
            if (showAnonymous || item.isCategoryEnabled()) {
                messages.add(item);
                message = item.getUuid();
            } else {
                // For a dropped row after at least one kept row, if HashtagUtil reports it as the
                // last social message for this filter, that preference is repointed to the last
                // kept uuid; e.g. A kept, then B dropped and recorded as last, stores A.
                if (message != null) {
                    if (HashtagUtil.isLastSocialMessage(filterSerial, item.getUuid())) {
                        PreferencesStore.getDefaultPreferences().putString(HashtagUtil.lastSocialMessageKey(filterSerial), message);
                    }
                }
            }
        }
        cursor.close();
        return messages;
    }

    public List<Message2> getUnsyncedMessages() {
        List<Message2> messages = new ArrayList<>();
        // The inner join skips messages with no sync row, and neither the visibility nor the
        // deleted table is checked here.
        Cursor cursor = getDatabase().rawQuery("SELECT " + getColumnList() + " FROM social_messages JOIN messages_sync ON message_uuid = uuid WHERE " +
                "synced = ? ", new String[]{"0"});
        while (cursor.moveToNext()) {
            messages.add(fromCursor(cursor));
        }
        cursor.close();
        return messages;
    }

    public List<String> getUnsyncedDeletions() {
        // May list one serial more than once, since recordDeletion can add duplicate rows.
        Cursor cursor = getDatabase().query("deleted", new String[]{"deleted_serial"}, "synced = ?", new String[]{"0"}, null, null, null);
        List<String> serials = new ArrayList<>();
        while (cursor.moveToNext()) {
            serials.add(cursor.getString(0));
        }
        cursor.close();
        return serials;
    }

    public int getSyncCount() {
        // Guarded by lock, as is every change to the count.
        synchronized (lock) {
            return syncCount;
        }
    }

    public void incrementSyncCount() {
        synchronized (lock) {
            syncCount++;
        }
    }

    public void markDeletionSynced(String uuid) {
        ContentValues values = new ContentValues();
        values.put("synced", 1);
        // Updates every row holding this serial, so duplicate deletion rows are all marked synced
        // together.
        getDatabase().update("deleted", values, "deleted_serial = ?", new String[]{uuid});
    }

    /**
     * Convenience method for {@link #saveMessages(java.util.List, boolean, boolean)}.
     *
     * @param message           The message to save
     * @param updateSyncCounter If the sync counter should be incremented and a refresh event posted
     * @param sync              If the message should/should not be marked as synchronized in the store.
     */
    public void saveMessageAndSync(Message2 message, boolean updateSyncCounter, boolean sync) {
        // Wraps the single message in a list so the same save, sync and notify path applies.
        ArrayList<Message2> messageList = new ArrayList<>();
        messageList.add(message);
        saveMessages(messageList, updateSyncCounter, sync);
    }

    /**
     * Saves all the provided messages with their comments, hash tags and likes, and records their sync state.
     *
     * @param messages          A list of {@link Message2} instances to be persisted to the underlying store
     * @param updateSyncCounter If the sync counter should be incremented and a refresh event posted
     * @param markSync          Whether or not the {@link Message2} instances should be marked as synchronized
     */
    public void saveMessages(List<Message2> messages, boolean updateSyncCounter, boolean markSync) {
        // Messages are written one by one with no enclosing transaction, so an exception partway
        // leaves earlier messages saved.
        for (int i = 0; i < messages.size(); i++) {
            Message2 message = messages.get(i);
            insertMessage(message);
            insertSyncState(message.getUuid(), markSync);
        }
        // An empty list neither bumps the counter nor posts a refresh, even with updateSyncCounter
        // true.
        if (updateSyncCounter && messages.size() > 0) {
            synchronized (lock) {
                syncCount++;
            }
            // The event is posted on the UI thread, whichever thread the save ran on.
            AppUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    EventBus.post(new RefreshEvent());
                }
            });
        }
    }

    /** Tells the screens that the stored messages changed (a like): RefreshEvent, on the UI thread. */
    public void notifyChanged() {
        AppUtil.runOnUiThread(() -> EventBus.post(new RefreshEvent()));
    }

    /**
     * Sets the hash tag used for filtering the stored messages when displaying them.
     *
     * @param serial - hashtag serial
     */
    public void setFilterSerial(String serial) {
        // Takes effect on the next getVisibleMessages call; getMessagesForHashTag lowercases the
        // tag, so case does not matter.
        filterSerial = serial;
    }
}
