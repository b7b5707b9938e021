/*
 * Reads and saves the current attendee's messaging permissions, sends e-mails to other attendees
 * and syncs direct messages with the server. Permission checks read "1"/"0" flags from attendee
 * data extensions, and the instant-messaging check can instead read locally cached user data.
 * Permission changes go through AttendeeApi profile updates, and the cached value is only
 * rewritten once the server accepts it. syncDirectMessages uploads locally unsynced messages,
 * stores whatever the server returns, and reports results through EventBus events declared at the
 * bottom of the class.
 */
package app.sync;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import app.api.ApiEndpoint;
import app.engagement.DirectMessages;
import app.bus.EventBus;
import app.ui.details.BooleanCallback;
import app.util.AppLog;
import app.util.DateUtil;

import com.selbero.azimov.model.Attendee;
import com.selbero.azimov.model.PreferencesStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Attendee messaging settings, e-mail sending and direct message sync.
 */
public class AttendeeMessagingApi {

    /**
     * Shared instance, created on the first getInstance call and reused afterwards.
     */
    protected static AttendeeMessagingApi instance;

    public static AttendeeMessagingApi getInstance() {
        if (instance == null) {
            instance = new AttendeeMessagingApi();
        }

        return instance;
    }

    protected AttendeeMessagingApi() {
    }

    /**
     * Only the exact string "1" counts as allowed, so a missing extension, "0" or "true" all give
     * false.
     */
    public static boolean isInstantAllowedForProfile(Attendee a) {

        if (a == null) {
            return false;
        }

        String val = a.getDataExtension("allow_instant");

        return !TextUtils.isEmpty(val) && val.equals("1");
    }

    /**
     * Same rule as the instant check, applied to the "allow_email" extension.
     */
    public static boolean isEmailAllowedForProfile(Context con,
                                                   Attendee a) {

        if (a == null) {
            return false;
        }

        String val = a.getDataExtension("allow_email");

        return !TextUtils.isEmpty(val) && val.equals("1");
    }

    public static boolean hasEmailForProfile(Context c, Attendee a) {
        // Like the other profile checks, a null attendee gives false.
        if (a == null) {
            return false;
        }

        String val = a.getDataExtension("has_email");

        return !TextUtils.isEmpty(val) && val.equals("1");
    }

    /**
     * The cached user data is consulted first unless "pref_read_profile_from_db" is set; an empty
     * cached value leaves allow null and falls through to the attendee profile. For example, with
     * the preference off and cached value "0" the result is false without reading the profile.
     */
    public static boolean isInstantAllowed() {
        Boolean allow = null;

        if (!PreferencesStore.getDefaultPreferences()
                .getBoolean("pref_read_profile_from_db", false)) {
            String val = SyncPrefs.getUserData("allow_instant");
            if (!TextUtils.isEmpty(val)) {
                allow = val.equals("1");
            }
        }

        // in the event want to read from the db instead.
        if (allow == null) {
            // Reached when the preference forces profile reads or the cached value is missing.
            allow = isInstantAllowedForProfile(AttendeeApi.getInstance().getAttendee());
        }

        return allow;
    }

    public static boolean isEmailAllowed(Context c) {
        return isEmailAllowedForProfile(c, AttendeeApi.getInstance().getAttendee());
    }

    /** returns whether the instant messaging feature is allowed */
    public static boolean isInstantMessagingEnabled(Context c) {
        // Unlike isInstantAllowed, this is the feature-level switch; syncDirectMessages depends on
        // it and not on the per-user permission.
        return FeatureRestrictions.getInstance().isFeatureAllowed(FeatureRestrictions.Feature.attendee_messaging_instant);
    }

    public static boolean isEmailMessagingEnabled(Context c) {
        return FeatureRestrictions.getInstance().isFeatureAllowed(FeatureRestrictions.Feature.attendee_messaging_email);
    }

    /**
     * The local store is updated before the event is posted, so subscribers that re-query
     * DirectMessages see the conversation as read.
     */
    public void markConversationRead(Context c, int peerAttendeeId) {
        DirectMessages.markRead(peerAttendeeId);

        EventBus.post(new ConversationReadEvent(peerAttendeeId));
    }

    public boolean hasEmailAddress(final Context c) {
        return hasEmailForProfile(c, AttendeeApi.getInstance().getAttendee());
    }

    /**
     * The flag is written as "1" or "0" to match the checks above.
     */
    public void setInstantMessaging(final boolean allow, final BooleanCallback callback) {
        saveAllowPreference(allow, callback, "allow_instant");
    }

    public void setEmailMessaging(final boolean allow, final BooleanCallback callback) {
        saveAllowPreference(allow, callback, "allow_email");
    }

    /**
     * The recipient id goes out as a string, and the callback is invoked without a null check, so
     * it must be supplied.
     */
    public void sendEmail(final long attendeeId, final String subject,
                          final String message, final BooleanCallback callback) {

        Map<String, Object> params = new HashMap<>(3);
        params.put("recipient_id", Long.toString(attendeeId));
        params.put("subject", subject);
        params.put("message", message);

        AuthApiRequest.create(ApiEndpoint.message_email)
                .withParams(params)
                .asJson()
                .withObjectHandler((success, result, json) -> callback.onResult(success))
                .enqueue();
    }

    /**
     * Does nothing unless the instant-messaging feature is enabled and the user has an account.
     * With unsynced local messages it posts them as JSON; with none it issues a GET carrying
     * user_id, so the same endpoint is used both to upload and to fetch.
     */
    public void syncDirectMessages(Context c) {

        if (!isInstantMessagingEnabled(c)) {
            return;
        }

        if (!AttendeeApi.getInstance().hasAccount()) {
            return;
        }

        final long userId = AttendeeApi.getInstance().getUserId();
        final Cursor unsyncedMessages = DirectMessages.getUnsyncedMessages();
        // Local row ids collected here are marked synchronised only after a successful, fully
        // parsed response.
        final List<Integer> messageIDsToBeMarkedSynced=new ArrayList<>(unsyncedMessages.getCount());
        ApiRequest api = AuthApiRequest.create(ApiEndpoint.message_sync);
        Map<String,Object> requestParams = new HashMap<>();
        int messageIndex = 0;
        JSONArray jsonMessages = new JSONArray();

        // Chooses between upload mode (JSON body) and fetch mode (GET).
        if(unsyncedMessages.getCount() > 0) {

            try {
                api.asJson();
                while (unsyncedMessages.moveToNext()) {
                    // Columns are read by position: 0 local id, 1 peer attendee id, 3 text, 4 sent
                    // time, 5 uuid.
                    int message_id = unsyncedMessages.getInt(0);
                    int peerAttendeeId = unsyncedMessages.getInt(1);
                    String messageTxt = unsyncedMessages.getString(3);
                    String sent = unsyncedMessages.getString(4);
                    String uuid = unsyncedMessages.getString(5);

                    messageIDsToBeMarkedSynced.add(message_id);

                    JSONObject outgoingMessage = new JSONObject();
                    outgoingMessage.put("sender_id", userId);
                    outgoingMessage.put("recipient_id", peerAttendeeId);
                    outgoingMessage.put("message", messageTxt);
                    // The stored sent value is parsed as a UTC date-time and re-emitted in ISO
                    // 8601 for the server.
                    outgoingMessage.put("timestamp", DateUtil.toIso8601(DateUtil.parseUtcDateTime(sent)));
                    outgoingMessage.put("uuid", uuid);
                    jsonMessages.put(messageIndex++, outgoingMessage);
                }
            } catch (JSONException e) {
                AppLog.verbose("AttendeeMessagingApi", "Error when building the direct messages JSON payload");
                return;
            }
        } else {
            // Fetch mode identifies the user by parameter because there is no message to carry
            // sender_id.
            requestParams.put("user_id", AttendeeApi.getInstance().getUserId());
            api.get();
        }
        unsyncedMessages.close();

        // "messages" is sent in both modes; in fetch mode it is the empty array "[]".
        requestParams.put("messages", jsonMessages.toString());

       // The cache key ties this request to a stored sync version, which the request helper uses
       // across syncs.
       api.withParams(requestParams)
                .withCacheKey("PREF_DIRECT_MESSAGES_SYNC_VERSION")
                .withObjectHandler((success, request, jsonResponse) -> {

                    // A failed request or empty response leaves local messages unsynced so they
                    // are retried on the next sync.
                    if (success && jsonResponse != null) {
                        try {
                            JSONArray syncedMessages = jsonResponse.getJSONArray("messages");

                            if (syncedMessages.length() > 0) {

                                boolean inserted = false;
                                boolean hasIncomingMessages = false;
                                List<Integer> newMessagesIDs = new ArrayList<>(syncedMessages.length());

                                for (int index = 0; index < syncedMessages.length(); index++) {
                                    JSONObject jsonMessage = syncedMessages.getJSONObject(index);
                                    int senderId = jsonMessage.getInt("sender_id");
                                    int recipientId = jsonMessage.getInt("recipient_id");
                                    boolean sentByUser;

                                    // Messages are stored per peer, so for the user's own messages
                                    // the recipient becomes the key. Example: userId 7, sender 7,
                                    // recipient 12 gives peer 12 and sentByUser true; sender 12,
                                    // recipient 7 keeps peer 12 with sentByUser false.
                                    if (senderId == userId) {
                                        senderId = recipientId;
                                        sentByUser = true;
                                    } else {
                                        sentByUser = false;
                                    }

                                    // Only messages for which insertMessage reports true count as
                                    // new; the others leave no event trace.
                                    if (DirectMessages.insertMessage(senderId, sentByUser,
                                            jsonMessage.getString("message"), jsonMessage.getString("timestamp"),
                                            jsonMessage.getString("uuid"))) {

                                        inserted = true;
                                        // The list holds peer ids and can repeat one peer for
                                        // several messages.
                                        newMessagesIDs.add(senderId);

                                        if (!sentByUser) {
                                            hasIncomingMessages = true;
                                        }
                                    }
                                }

                                // One event covers the whole batch and tells listeners whether
                                // anything came from another attendee.
                                if (inserted) {
                                    EventBus.post(new NewMessagesEvent(hasIncomingMessages, newMessagesIDs));
                                }
                            }

                            // Runs only after the whole response parsed; a JSONException above
                            // skips it, so uploaded rows stay unsynced.
                            if (!messageIDsToBeMarkedSynced.isEmpty()) {
                                DirectMessages.markSynchronised(messageIDsToBeMarkedSynced);
                                EventBus.post(new MessagesSyncedEvent());
                            }

                        } catch (JSONException e) {
                            AppLog.verbose("AttendeeMessagingApi", "Error when reading the direct messages sync response");
                            return;
                        }
                    }

                }).enqueue();
    }

    /**
     * Caches the new value locally only when the server reported success, keeping isInstantAllowed
     * in line with the server, then reports the outcome to the optional callback.
     */
    private static void notifyPreferenceSaved(String prefKey, String valueStr,
                                              BooleanCallback callback, Boolean success) {
        // update attendee's profile data
        if(success != null && success) {
            SyncPrefs.setUserData(prefKey, valueStr);
        }

        // callback
        if (callback != null) {
            callback.onResult(success);
        }
    }

    /**
     * Sends a single-key profile update and defers caching and callback to notifyPreferenceSaved
     * once the server responds.
     */
    private void saveAllowPreference(final boolean allow, BooleanCallback callback, String prefKey) {

        Map<String, String> vals = new HashMap<>(3);
        String valueStr = allow ? "1" : "0";
        vals.put(prefKey, valueStr);

        AttendeeApi.getInstance().sendProfileUpdate(vals,
                null, (success) -> notifyPreferenceSaved(prefKey, valueStr, callback, success));

    }

    public static class ConversationReadEvent {
        public ConversationReadEvent(int peerAttendeeId) {

        }
    }

    /**
     * Posted after a sync stored at least one message; hasIncoming is true when any stored message
     * came from another attendee.
     */
    public static class NewMessagesEvent {
        public boolean hasIncoming;
        public List<Integer> senderIds;

        public NewMessagesEvent(boolean hasIncoming, List<Integer> senderIds) {
            this.hasIncoming = hasIncoming;
            this.senderIds = senderIds;
        }
    }

    /**
     * Posted after uploaded local messages have been marked synchronised.
     */
    public static class MessagesSyncedEvent {
    }
}
