package app.sync;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.api.ApiEndpoint;

import app.bus.EventBus;
import app.engagement.LivePoll;
import app.engagement.SessionLiveMessageTable;
import app.engagement.UserDatabaseManager;
import app.res2.StringRes;
import app.types.SectionCategory;
import app.ui.details.BooleanCallback;
import app.ui.details.ValueCallback2;
import app.util.AppLog;
import app.util.AppUtil;
import com.selbero.azimov.Controller;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.Event;

/**
 * A session's live side: its stream messages and polls, kept in the user database under the
 * session's id (its original serial). The polls come from the server's live polls endpoint, which
 * takes the answers given on the device; the stream reloads what its table holds. The screens hear
 * of each through the bus.
 */
public class ShareHelper {

    private static ShareHelper instance;

    public static synchronized ShareHelper getInstance() {
        if (instance == null) {
            instance = new ShareHelper();
        }
        return instance;
    }

    /** The id a session's stream and polls are stored under. */
    public static String getSessionId(DataObject model) {
        return model.getOriginalSerial();
    }

    /** The session with that id (original serial), or null. */
    public static DataObject getDataObject(String sessionId) {
        return getBySerial(sessionId);
    }

    /** The event with that original serial, or null when none has it. */
    public static DataObject getBySerial(String serial) {
        long found = DataObject.findSerialByOriginal("event", serial);
        return found == -1 ? null : new Event(found);
    }

    /** A session's stream is open to signed-in attendees. */
    public static boolean isAccessible(Context context) {
        return AttendeeApi.getInstance().isLoggedIn();
    }

    /** The app's own link to an item, such as azimov://event/12. */
    public static String getShareUrl(DataObject item) {
        return Controller.getAppContext().getString(StringRes.app_scheme) + "://" + item.getTableName() + "/" + item.getSerial();
    }

    /** How many stream messages or open polls the session has. */
    public int getCount(DataObject model, SectionCategory category) {
        Context context = Controller.getAppContext();
        String sessionId = getSessionId(model);
        try (Cursor cursor = category == SectionCategory.polls
                ? LivePoll.getActivePollsLoader(context, sessionId).loadInBackground()
                : SessionLiveMessageTable.queryStreamMessages(context, sessionId).loadInBackground()) {
            return cursor == null ? 0 : cursor.getCount();
        }
    }

    /** A message was stored for the session: its stream shows it. */
    public void onMessageSent(Activity activity, String sessionId) {
        EventBus.post(new NewStreamMessageEvent(sessionId));
    }

    /**
     * Sends the session's answers not sent yet to the server (ApiEndpoint.live_polls) and marks
     * them sent, saves the session's polls with their results as the server answers them, and
     * reloads the polls.
     */
    public void fetch(Activity activity, String sessionId, BooleanCallback callback) {
        List<Integer> unsent = new ArrayList<>();
        JSONObject body = new JSONObject();
        try (Cursor cursor = LivePoll.unsentAnswersCursor(sessionId)) {
            JSONArray answers = new JSONArray();
            while (cursor.moveToNext()) {
                unsent.add(cursor.getInt(0));
                answers.put(new JSONObject().put("id", cursor.getInt(0)).put("answers", new JSONArray(cursor.getString(1))));
            }
            body.put("session_id", sessionId).put("answers", answers);
        } catch (JSONException e) {
            AppLog.warn("ShareHelper", "answers not readable: " + e.getMessage());
        }
        AuthApiRequest.create(ApiEndpoint.live_polls).withJsonObject(body).withObjectHandler((success, request, root) -> {
            JSONArray polls = root == null ? null : root.optJSONArray("polls");
            if (success && polls != null) {
                if (!unsent.isEmpty()) {
                    LivePoll.markAnswersSent(unsent);
                }
                for (int i = 0; i < polls.length(); i++) {
                    JSONObject poll = polls.optJSONObject(i);
                    LivePoll.saveLivePoll(sessionId, poll.optInt("id"), poll.optString("question"),
                            LivePoll.PollType.valueOf(poll.optString("type").toUpperCase(Locale.ROOT)),
                            String.valueOf(poll.optJSONArray("options")), poll.optString("created"),
                            String.valueOf(poll.optJSONArray("results")), poll.optInt("num_users", -1),
                            poll.optString("time_open"), poll.optString("time_close"), poll.optBoolean("active"),
                            poll.isNull("group_id") ? null : poll.optInt("group_id"),
                            poll.isNull("chart_type") ? null : LivePoll.ChartType.valueOf(poll.optString("chart_type").toUpperCase()),
                            poll.isNull("pvalue") ? null : poll.optString("pvalue"));
                }
            }
            AppUtil.runOnUiThread(() -> EventBus.post(new PollsUpdatedEvent(sessionId)));
            callback.onResult(success && polls != null);
        }).enqueue();
    }

    /** Reloads the session's stream. */
    public void notifyRefresh(Context context, String sessionId) {
        EventBus.post(new StreamMessageSyncedEvent(sessionId));
    }

    /** The ids of the sessions that have polls of the status ("open" or "closed"). */
    public void fetchStatusSerials(String status, ValueCallback2<ArrayList<String>> callback) {
        ArrayList<String> serials = new ArrayList<>();
        try (Cursor cursor = UserDatabaseManager.getInstance().getDatabase().rawQuery(
                "SELECT DISTINCT session_id FROM SessionLivePolls WHERE active = ?",
                new String[]{"closed".equals(status) ? "0" : "1"})) {
            while (cursor.moveToNext()) {
                serials.add(cursor.getString(0));
            }
        }
        callback.onValue(true, serials);
    }

    public static class PollsUpdatedEvent {
        public final String sessionId;

        public PollsUpdatedEvent(String sessionId) {
            this.sessionId = sessionId;
        }
    }

    public static class StreamMessageSyncedEvent {
        public final String sessionId;

        public StreamMessageSyncedEvent(String sessionId) {
            this.sessionId = sessionId;
        }
    }

    public static class NewStreamMessageEvent {
        public final String sessionId;

        public NewStreamMessageEvent(String sessionId) {
            this.sessionId = sessionId;
        }
    }
}
