package app.sync;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;

import app.bus.EventBus;
import app.engagement.LivePoll;
import app.engagement.SessionLiveMessageTable;
import app.engagement.UserDatabaseManager;
import app.res2.StringRes;
import app.types.SectionCategory;
import app.ui.details.BooleanCallback;
import app.ui.details.ValueCallback2;
import com.selbero.azimov.Controller;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.Event;

/**
 * A session's live side: its stream messages and polls, kept in the user database under the
 * session's id (its original serial). The app names no server endpoint for them, so refreshing
 * reloads what the tables hold and tells the screens through the bus.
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

    /** Reloads the session's polls. */
    public void fetch(Activity activity, String sessionId, BooleanCallback callback) {
        EventBus.post(new PollsUpdatedEvent(sessionId));
        callback.onResult(true);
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
