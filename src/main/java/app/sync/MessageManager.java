package app.sync;

import android.text.TextUtils;

import app.api.ApiEndpoint;
import app.config.AppConfig;
import app.events.PictureInfo;
import app.events.ScreenPictureUploader;
import snackbar.SnackbarBuilder;
import app.res2.StringRes;
import app.social.db.SocialCommentDao;
import app.social.db.MessageStore;
import app.ui.details.DateInfo;
import app.util.ApiSigning;
import app.util.AppLog;
import app.util.DateUtil;
import app.util.HashtagUtil;
import com.selbero.azimov.model.Attendee;
import com.selbero.azimov.model.LikeCache;
import com.selbero.azimov.model.Message2;
import com.selbero.azimov.model.PreferencesStore;
import com.selbero.azimov.model.ScheduleItem;
import io.reactivex.disposables.Disposable;
import androidx.core.util.Pair;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static app.api.ApiEndpoint.psn_message_detail;
import static app.api.ApiEndpoint.psn_message_like;
import static app.api.ApiEndpoint.psn_messages;

/**
 * Singleton that posts, fetches and syncs messages, comments, likes, uploads and deletes; every
 * server call goes through AuthApiRequest and its results are applied to the local stores.
 */
public class MessageManager {

    private static final String TAG = "vr.o3";
    private final MessageStore messageStore = new MessageStore();
    private final SocialCommentDao commentStore = new SocialCommentDao();

    private static MessageManager instance;
    private Disposable likeSyncTask = null;
    private Disposable uploadTask = null;

    private MessageManager() {
    }

    /**
     * Get the message mamanger singleton
     */
    public static MessageManager getInstance() {
        // Lazy creation without synchronization, so two threads calling this at the same time can
        // each build an instance; only the one assigned last is kept.
        if (instance == null) {
            instance = new MessageManager();
        }
        return instance;
    }

    /**
     * Post a new comment
     *
     * @param scheduleItem the comment
     */
    public void postComment(final ScheduleItem scheduleItem) {
        final JSONObject jsonObject = new JSONObject();
        final JSONArray messagesJsonArray = new JSONArray();
        final JSONObject messageJsonObject = new JSONObject();
        try {
            // The uuid, text and ISO 8601 timestamp are written first; parent_uuid then links the
            // comment to its message.
            putMessageFields(scheduleItem, messageJsonObject);
            // add parent uuid
            messageJsonObject.put("parent_uuid", scheduleItem.getKey());
            // build up the json
            jsonObject.put("messages", messagesJsonArray);
            // The array is put into the wrapper before it is filled; it is the same object, so the
            // added element still ends up in the request body.
            messagesJsonArray.put(messageJsonObject);

            // wrapper around uuid
            final String wrapper = scheduleItem.getSecondLabel();

            // execute (authenticated)
            AuthApiRequest.create(psn_messages).withJsonObject(jsonObject)
                    // not allowed/doesn't exist anymore?
                    .withStatusHandler((code) -> handleCommentPostError(wrapper, code))
                    // posted
                    .withObjectHandler((ok, rq, obj) ->
                            onCommentPosted(wrapper, ok, rq, obj)).enqueue();
        } catch (JSONException ex) {
            // A JSON failure here means no request is sent and the comment stays pending in the
            // comment store for the next sync.
            AppLog.error(TAG, "Error Posting Comment");
            AppLog.verboseWithError(TAG, "JSON Exception", ex);
        }
    }

    /**
     * Post the message
     *
     * @param message the message
     */
    public void postMessage(final Message2 message) {
        final JSONObject jsonObject = new JSONObject();
        final JSONArray messagesJsonArray = new JSONArray();
        final JSONObject messageJsonObject = new JSONObject();
        try {
            // put the message fields
            putMessageFields(message, messageJsonObject);
            // picture
            final PictureInfo picture = message.getAvatar();
            // Pictures are optional; the key is left out entirely when there is no picture rather
            // than sent as null.
            if (picture != null) {
                messageJsonObject.put("picture", picture.toJson());
            }
            // thumbnail
            final PictureInfo thumbnail = message.getThumbnail();
            // The thumbnail is sent under "picture_big" and the avatar under "picture", the same
            // keys parseMessage reads back.
            if (thumbnail != null) {
                messageJsonObject.put("picture_big", thumbnail.toJson());
            }

            // add the message to the json object
            jsonObject.put("messages", messagesJsonArray);
            messagesJsonArray.put(messageJsonObject);

            // execute
            AuthApiRequest.create(psn_messages).withJsonObject(jsonObject)
                    // not allowed/doesn't exist anymore?
                    .withStatusHandler((code) -> handleMessagePostError(message, code))
                    .withObjectHandler((success, req, obj) ->
                            onMessagePosted(message, success, req, obj)).enqueue();
        } catch (JSONException ex) {
            AppLog.error(TAG, "Invalid message created");
            AppLog.verboseWithError(TAG, "JSON Exception", ex);
        }
    }

    /**
     * Sync all (comments/messages)
     */
    public void syncAll() {
        // upload pending pictures of messages
        schedulePendingUploads();
        // post pending comments
        schedulePostingComments();
        // sync the likes
        scheduleLikeSync();
        // delete the messages pending delete
        schedulePendingDeletes();
    }

    /**
     * Schedule the comments posting
     */
    public void schedulePostingComments() {
        // Runs off the calling thread, because reading the pending comments touches the store.
        BackgroundExecutor.defaultExecutor().execute(this::postPendingComments);
    }

    /**
     * Delete the cached message details
     */
    public void schedulePendingDeletes() {
        BackgroundExecutor.defaultExecutor().execute(this::deletePendingDetails);
    }

    /**
     * Like sync task
     */
    public void scheduleLikeSync() {
        // cancel old sync task
        if (this.likeSyncTask != null) {
            // Disposing the old task before scheduling a new one lets repeated calls within five
            // seconds collapse into one like sync.
            this.likeSyncTask.dispose();
        }
        // delay the likes upload
        this.likeSyncTask = BackgroundExecutor.timerExecutor().scheduler()
                .scheduleDirect(
                        this::syncLikes
                        ,
                        5L,
                        TimeUnit.SECONDS
                );
    }

    /**
     * Upload pending messages
     */
    public void schedulePendingUploads() {
        // cancel old upload task
        if (this.uploadTask != null) {
            this.uploadTask.dispose();
        }
        // Any upload that has not run yet is replaced, so only one pending upload pass is queued
        // at a time.
        this.uploadTask = BackgroundExecutor.defaultExecutor().scheduler().scheduleDirect(this::uploadPendingMessages);
    }

    /**
     * Load the message detail
     *
     * @param messageId the message id
     * @param callback  the callback
     */
    public void loadMessageDetail(final String messageId, final MessagesCallback callback) {
        // The endpoint is shared static state; the postfix set here is read when the request is
        // built, so concurrent detail loads can overwrite each other's id.
        psn_message_detail.setUrlPostfix(messageId);
        executeRequest(psn_message_detail, callback, false, false, null);
    }

    /**
     * Get the load messages
     */
    public void loadMessages(final MessagesCallback callback, final String hashTags,
                             final String sinceId) {
        final Map<String, Object> params = new HashMap<>();
        // Empty or null filters are left out, so the request then fetches without that filter.
        if (!TextUtils.isEmpty(hashTags)) {
            params.put("hashtags", hashTags);
        }
        if (!TextUtils.isEmpty(sinceId)) {
            params.put("since_message_uuid", sinceId);
        }
        // A list load both replaces the stored messages and records the hashtag resume point; a
        // detail load does neither.
        executeRequest(psn_messages, callback, true, true, params);
    }

    /**
     * Get the messages
     *
     * @param obj           the result object
     * @param list          the built up list with message2s
     * @param isLoadingMore are we loading more?
     * @param saveHashTags  if true, we will store the last message that contain #hashtag as
     *                      preference - to make sure that after next request we will know where to
     *                      continue
     */
    private void parseMessagesResponse(final JSONObject obj, final List<Message2> list,
                                       final boolean isLoadingMore, final boolean saveHashTags,
                                       final Map<String, Object> params,
                                       final MessagesCallback callback) {
        // get the messages
        final JSONArray array = obj.optJSONArray("messages");
        if (array != null) {
            // A missing "messages" array skips the store and preference updates, but the callback
            // still fires with an empty list.
            AppLog.verbose(TAG, array.toString());
            // map all messages
            for (int i = 0; i < array.length(); i++) {
                // A malformed entry is dropped and the loop goes on, so one bad message never
                // discards the whole page.
                try {
                    // parse the message 2
                    final Message2 message2 = parseMessage(array.getJSONObject(i));
                    if (message2 != null) {
                        list.add(message2);
                    }
                } catch (JSONException ex) {
                    // error parsing message
                    AppLog.verbose(TAG, ex.getMessage());
                }
            }
            // add to store (overwrite)
            messageStore.saveMessages(list, isLoadingMore, true);

            // The list is walked from the end to find the last flagged message whose category is
            // enabled, or any flagged message when anonymous messages are shown. For example, with
            // 5 messages where only index 1 qualifies, indices 4, 3, 2 and 1 are checked and index
            // 1 is used.
            if (saveHashTags) {
                String hashTagsSaveToString = "";
                if (params != null) {
                    hashTagsSaveToString = (String) params.get("hashtags");
                }
                //search backwards in list of last messages to find the most recent message that's
                //enabled and flagged
                int lower = list.size(); //upper bound
                Message2 lastFlaggedMessage = null;
                final boolean isAnoymousMessageShown = AppConfig.isPsnAnonymousMessagesShown();
                // The loop stops on the pass after a match, or once index 0 has been checked.
                while (lower > 0) {
                    if (lastFlaggedMessage != null) {
                        break;
                    }
                    lower = lower - 1;
                    final Message2 curr = list.get(lower);
                    if (curr.isFlagged() && (isAnoymousMessageShown || curr.isCategoryEnabled())) {
                        lastFlaggedMessage = curr;
                    }
                }
                // When nothing matches, an empty string is stored, which overwrites any earlier
                // resume point for these hashtags.
                final String lastSocialMessageUuid = (lastFlaggedMessage != null) ? lastFlaggedMessage.getSecondLabel() : "";
                PreferencesStore.getDefaultPreferences().putString(
                        HashtagUtil.lastSocialMessageKey(hashTagsSaveToString),
                        lastSocialMessageUuid);
            }
        }
        // callback
        if (callback != null) {
            // May run on the background executor, so the callback must not assume it is on the
            // main thread.
            callback.onMessages(list);
        }
    }

    /**
     * Handle the response - parse message/callback
     *
     * @param isLoadingMore initial load
     * @param saveHashTags  if true, we will store the last message that contain #hashtag as
     *                      preference - to make sure that after next request we will know where to
     *                      continue
     */
    private void handleFetchResult(final boolean isLoadingMore, final boolean saveHashTags,
                                   final Map<String, Object> params, final MessagesCallback callback,
                                   final boolean ok, final ApiRequest req, final JSONObject obj) {
        // an empty list is reported when there is nothing to parse
        final List<Message2> list = new ArrayList<>();
        // Exactly one callback is delivered: from the background parse on success, or an empty
        // list right away on failure or a null body.
        boolean posted = false;
        if (ok && obj != null) {
            posted = true;
            // run this in background
            BackgroundExecutor.defaultExecutor().execute(() ->
                    parseMessagesResponse(obj, list, isLoadingMore, saveHashTags, params, callback));
        }
        // nothing to parse - report the empty list
        if (posted == false && callback != null) {
            callback.onMessages(list);
        }
    }

    /**
     * Execute the api request
     *
     * @param req           the request
     * @param callback      the callback
     * @param isLoadingMore initial load
     * @param saveHashTags  if true, we will store the last message that contain #hashtag as
     *                      preference - to make sure that after next request we will know where to
     *                      continue
     */
    private void executeRequest(final ApiEndpoint req, final MessagesCallback callback,
                                final boolean isLoadingMore, final boolean saveHashTags,
                                final Map<String, Object> params) {
        AuthApiRequest
                .create(req)
                .get()
                .withParams(params)
                .withObjectHandler((ok, request, obj) ->
                        handleFetchResult(
                                isLoadingMore, saveHashTags, params, callback, ok, request, obj)
                )
                .enqueue();
    }

    /**
     * Encode the message object
     *
     * @param dateInfo   the dayte info object
     * @param jsonObject the json object
     */
    private void putMessageFields(final DateInfo dateInfo, final JSONObject jsonObject)
            throws JSONException {
        jsonObject.put("uuid", dateInfo.getSecondLabel());
        jsonObject.put("message", dateInfo.getFirstLabel());
        jsonObject.put("timestamp", DateUtil.toIso8601(dateInfo.getDate()));
    }

    /**
     * Parse a message 2 object
     *
     * @param obj the json
     */
    private Message2 parseMessage(final JSONObject obj) {
        Message2 mes = null;
        Attendee sender = null;
        try {
            int id = obj.getInt("sender_id");
            sender = new Attendee(id);
        } catch (JSONException exception) {
            AppLog.error(TAG, "Invalid attendee json");
        }

        // A sender that cannot be parsed or is invalid drops the message, unless the config allows
        // invalid attendees; in that case the sender may be null.
        if (((sender != null && sender.hasSerial())) || AppConfig.isInvalidAttendeesAllowed()) {
            try {
                // timestamp, uuid and visible are required; if any is missing, the exception is
                // caught and the method returns null.
                final Date dt = DateUtil.parseIso8601(obj.getString("timestamp"));
                final int oldLikes = obj.optInt("likes", 0);
                final String message = obj.optString("message", "");
                final JSONObject picObj = obj.optJSONObject("picture");
                final PictureInfo picInfo = picObj != null ? new PictureInfo(picObj) : null;
                final JSONObject bigPicObj = obj.optJSONObject("picture_big");
                final PictureInfo bigPicObjInfo = bigPicObj != null ? new PictureInfo(
                        bigPicObj) : null;
                final int commentCount = obj.optInt("comments", 0);
                final String uuid = obj.getString("uuid");
                final String parentUuid = obj.optString("parent_uuid", null);
                //take attendee likes array
                final List<Message2.AttendeeLike> likeList =
                        parseLikes(obj.optJSONArray("likes"));
                // A non-empty likes array overrides the plain count. For example, a count of 7
                // with 3 entries in the likes array gives 3, and an empty array keeps 7.
                final int likes = likeList.size() > 0 ? likeList.size() : oldLikes;
                //take comments array
                final List<ScheduleItem> comments =
                        parseComments(obj.optJSONArray("comments"), uuid);
                // The same rule applies to comments, but only visible and accepted comments are
                // counted, so hidden ones lower the total shown.
                final int comments_count = comments.size() > 0 ? comments.size() : commentCount;
                final boolean anonymous = obj.optBoolean("anonymous");
                final List<String> hashtags = parseHashtags(obj.optJSONArray("hashtags"));
                // Here the flag means visible == 1; comments use the same test to decide whether
                // they are kept.
                final boolean flagged = obj.getInt("visible") == 1;
                mes = new Message2(
                        uuid,
                        parentUuid,
                        sender,
                        dt,
                        likes,
                        comments_count,
                        picInfo,
                        bigPicObjInfo,
                        message,
                        likeList,
                        comments,
                        anonymous,
                        hashtags,
                        flagged,
                        null
                );
            } catch (JSONException ex) {
                AppLog.error(TAG, "Invalid message json");
                AppLog.verboseWithError(TAG, "JSON Exception", ex);
            }
        }

        return mes;
    }

    /**
     * Parse comments
     *
     * @param array      the array
     * @param parentUuid the parent uuid (message id)
     * @return the list of comments
     */
    private List<ScheduleItem> parseComments(final JSONArray array, final String parentUuid) {
        final List<ScheduleItem> items = new ArrayList<>();
        // A missing array gives an empty list rather than null, so callers can count it directly.
        if (array == null) {
            // done
            return items;
        }
        // process all items
        for (int i = 0; i < array.length(); i++) {
            try {
                final JSONObject obj = array.getJSONObject(i);
                // check if we have a visible item
                if (obj.getInt("visible") == 1) {
                    // parse date
                    final Date dt = DateUtil.parseIso8601(obj.getString("timestamp"));
                    final boolean anonymous = obj.getInt("anonymous") == 1;
                    final long senderId = obj.getLong("sender_id");
                    final Attendee attendee = new Attendee(senderId);
                    final String status = obj.getString("status");
                    final String uuid = obj.getString("uuid");
                    final String message = obj.getString("message");
                    // An invalid sender drops the comment unless the config allows invalid comment
                    // authors.
                    if (attendee.hasSerial() || AppConfig.isPsnCommentsInvalidAllowed()) {
                        items.add(new ScheduleItem(uuid, message, status, attendee, anonymous, dt,
                                true, parentUuid, true));
                    }
                }
            } catch (JSONException ex) {
                AppLog.error(TAG, "Comment json invalid");
            }
        }
        // done here
        return items;
    }

    /**
     * Parse array of hashtags
     *
     * @param array the array
     * @return the list of tags
     */
    private List<String> parseHashtags(final JSONArray array) {
        final List<String> hashtags = new ArrayList<>();
        if (array == null) {
            return hashtags;
        } else {
            // parse all tags into a list
            for (int i = 0; i < array.length(); i++) {
                try {
                    final String s = array.getString(i);
                    // Empty tags are dropped, so a blank tag never reaches a hashtag filter.
                    if (!TextUtils.isEmpty(s)) {
                        hashtags.add(s);
                    }
                } catch (JSONException ex) {
                    AppLog.error(TAG, "Error getting tag");
                    AppLog.verboseWithError(TAG, "JSON Exception", ex);
                }
            }
            // return
            return hashtags;
        }
    }

    /**
     * Parse array of likes
     *
     * @param array the array
     * @return the list of likes
     */
    private List<Message2.AttendeeLike> parseLikes(final JSONArray array) {
        final List<Message2.AttendeeLike> attendeeLikes = new ArrayList<>();
        if (array == null) {
            return attendeeLikes;
        } else {
            for (int i = 0; i < array.length(); i++) {
                try {
                    final JSONObject obj = array.getJSONObject(i);
                    final String name = obj.getString("name");
                    final long attendeeId = obj.getLong("attendee_id");

                    final Message2.AttendeeLike attendeeLike = new Message2.AttendeeLike();
                    attendeeLike.userName = name;
                    attendeeLike.attendeeId = attendeeId;
                    attendeeLikes.add(attendeeLike);
                } catch (JSONException ex) {
                    // A like without name or attendee_id is skipped; the count then falls back to
                    // the raw "likes" number only if every entry fails.
                    AppLog.error(TAG, "Like comment invalid format");
                }
            }
            return attendeeLikes;
        }
    }

    /**
     * Handle the status when posting a comment
     *
     * @param wrapper the wrapper (uuid) of the posted item
     * @param code    the status code
     * @return true if the error was handled
     */
    private boolean handleCommentPostError(final String wrapper, final int code) {
        // 404 or 409 means the server will never accept this comment, so it is removed to stop
        // endless retries; other errors keep it pending.
        if (isNotFoundOrConflict(code)) {
            // unable to post the comment - delete the "pending comment"
            commentStore.markSynced(wrapper);
            return true;
        }
        return false;
    }

    /**
     * Post comment - complete
     *
     * @param wrapper the wrapper id (uuid)
     * @param ok      true if ok
     * @param obj     the result
     */
    private void onCommentPosted(final String wrapper, final boolean ok, final ApiRequest req, final JSONObject obj) {
        if (ok) {
            // posted - no need to keep this comment any loger
            commentStore.markSynced(wrapper);
        }
    }

    /**
     * Handle old messages (deleted on the server)
     *
     * @param msg         the message
     * @param rspFlag     the response code
     * @return true if handled
     */
    private boolean handleMessagePostError(final Message2 msg, final int rspFlag) {
        if (isNotFoundOrConflict(rspFlag)) {
            // message doesn't exist anymore on the server
            messageStore.saveMessageAndSync(msg, false, true);
            return true;
        }
        return false;
    }

    /**
     * The message posting result
     *
     * @param msg     the message
     * @param ok      true if ok
     * @param obj     the result object
     */
    private void onMessagePosted(final Message2 msg, final boolean ok, final ApiRequest req, final JSONObject obj) {
        if (ok) {
            // mark as not-pending
            messageStore.saveMessageAndSync(msg, false, true);
        } else {
            // failed to post - show error to the user
            SnackbarBuilder.create().message(StringRes.message_post_error).show();
        }
    }

    /**
     * Check if the error is due to the fact that the item we tried to send is not found or not
     * availablen anymore
     *
     * @param errorFlag the error flag
     * @return true if the message was not found or not available
     */
    public boolean isNotFoundOrConflict(final int errorFlag) {
        // 404 (not found) and 409 (conflict) are the only codes treated as final; everything else
        // counts as retryable.
        return errorFlag == 404 || errorFlag == 409;
    }

    /**
     * Delete messate details
     */
    private void deletePendingDetails() {
        final List<String> rawBodies = messageStore.getUnsyncedDeletions();
        // The raw body is both the request payload and the key used to remove the pending delete
        // afterwards.
        for (int i = 0; i < rawBodies.size(); i++) {
            final String rawBody = rawBodies.get(i);
            psn_message_detail.setUrlPostfix("");
            AuthApiRequest
                    .create(psn_message_detail)
                    .withRawBody(rawBody)
                    .delete()
                    .withStatusHandler((flag) -> removeCachedOnError(rawBody, flag))
                    .withObjectHandler((ok, req, obj) ->
                            removeCachedOnSuccess(rawBody, ok, req, obj)).enqueue();
        }
    }

    /**
     * Remove the cache on success
     * @param rawBody the string "body"
     * @param ok true if ok
     * @param req the request
     * @param obj the json object
     */
    private void removeCachedOnSuccess(String rawBody, boolean ok, final ApiRequest req, JSONObject obj) {
        if (ok) {
            // remove from cache
            messageStore.markDeletionSynced(rawBody);
        }
    }

    /**
     * Remove the message uuid from the cache on error (message is no longer valid, has been
     * removed or is no longer available)
     *
     * @param rawBody  the raw body
     * @param rspFlag  the response flag
     * @return true if we had removed due to error
     */
    private boolean removeCachedOnError(final String rawBody, final int rspFlag) {
        if (isNotFoundOrConflict(rspFlag)) {
            // remove from cache
            messageStore.markDeletionSynced(rawBody);
            return true;
        }
        return false;
    }

    /**
     * Post pending comments
     */
    private void postPendingComments() {
        final List<ScheduleItem> items = commentStore.getUnsyncedComments();
        for (int i = 0; i < items.size(); i++) {
            postComment(items.get(i));
        }
    }

    /**
     * Sync all the likes to the server
     */
    private void syncLikes() {
        final List<Pair<String, Boolean>> pendingLikes =
                LikeCache.getInstance().getUnsyncedLikes();
        for (int i = 0; i < pendingLikes.size(); i++) {
            final Pair<String, Boolean> like = pendingLikes.get(i);
            // The path is "<message id>/likes/"; as with the detail endpoint, this static postfix
            // is shared across loop passes and other callers.
            psn_message_like.setUrlPostfix(like.first + "/likes/");
            ApiRequest request = AuthApiRequest.create(psn_message_like)
                    // message no longer on server
                    .withStatusHandler((flag) -> handleUnlikeError(like, flag))
                    .withObjectHandler((ok, req, obj) ->
                            unlikeOnSuccess(like, ok, req, obj));
            // A like whose value is false is sent as DELETE; a like whose value is true or null is
            // sent as the default method.
            if (like.second != null && !like.second) {
                // call delete - user has disliked the item
                request.delete();
            }
            request.enqueue();
        }
    }

    /**
     * The answer for the unliking request
     */
    private static void unlikeOnSuccess(Pair<String, Boolean> like, boolean ok, final ApiRequest req, JSONObject obj) {
        // Only a successful or final response marks the like as synced; other failures leave it
        // for the next sync.
        if (ok) {
            // mark like as having been synced
            LikeCache.getInstance().markSynced(like.first);
        }
    }

    /**
     * Handle like error
     */
    private boolean handleUnlikeError(Pair<String, Boolean> like, int flag) {
        if (isNotFoundOrConflict(flag)) {
            // message no longer on server
            LikeCache.getInstance().markSynced(like.first);
            return true;
        }
        return false;
    }

    /**
     * Upload all messages that haven't yet been uploaded
     */
    private void uploadPendingMessages() {
        // dont continue without internet
        if (!ApiSigning.isNetworkAvailable()) {
            return;
        }
        // load all messages pending upload
        final List<Message2> messages = messageStore.getUnsyncedMessages();
        for (int i = 0; i < messages.size(); i++) {
            final Message2 message = messages.get(i);
            new ScreenPictureUploader().setModel(message).uploadAndSave();
        }
    }

    public interface MessagesCallback {

        /**
         * Result from loading messages
         *
         * @param messages the gathered message list
         */
        void onMessages(final List<Message2> messages);
    }
}
