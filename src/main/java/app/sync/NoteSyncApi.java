/*
 * Uploads locally unsynced notes to the note_sync endpoint and stores the notes the server
 * returns. syncNotes lets one request run at a time; calls made during a run set a pending flag,
 * so they collapse into a single follow-up run. sendNotes builds the payload while collecting the
 * local note ids it sent. On a successful reply the IO executor upserts each returned note, marks
 * the sent ids synchronised, and posts NotesChangedEvent on the UI thread.
 */
package app.sync;

import android.database.Cursor;

import app.api.ApiEndpoint;
import app.bus.EventBus;
import app.engagement.EventDataTable;
import app.engagement.FavoriteNotes;
import app.modules.BaseComponent;
import app.util.AppLog;
import app.util.AppUtil;
import app.util.CursorUtil;
import app.util.DateUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import net.sqlcipher.database.SQLiteDatabase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NoteSyncApi implements BaseComponent {

    /**
     * True from the moment syncNotes claims a run until handleNotesResult receives its reply.
     */
    private final AtomicBoolean syncInProgress = new AtomicBoolean();
    /**
     * Set by syncNotes calls made during a run; handleNotesResult consumes it to start one
     * follow-up.
     */
    private final AtomicBoolean syncPending = new AtomicBoolean();

    /**
     * createNotesPayload fills noteIds before the request is built, and the response callback
     * holds that same list to mark those notes synchronised.
     */
    private void sendNotes() {
        List<Integer> noteIds = new ArrayList<>();
        final ApiRequest request = createApiRequest(createNotesPayload(noteIds));
        final ApiRequest.ObjectResultHandler callback = createResponseCallback(noteIds);
        request
                .withCacheKey("PREF_NOTES_SYNC_VERSION")
                .withObjectHandler((success, apiRequest, result) -> handleNotesResult(callback, success, apiRequest, result))
                .enqueue();
    }

    private void applyNotesResponse(JSONObject response, List<Integer> noteIds) {
        applyNotes(response, noteIds);
    }

    /**
     * A failed or empty reply writes nothing and marks nothing, so the notes stay unsynced and are
     * sent again on the next run.
     */
    private void onNotesResponse(List<Integer> noteIds, boolean success, ApiRequest apiRequest, JSONObject result) {
        if (success && result != null) {
            BackgroundExecutor.getIo().execute(() -> applyNotesResponse(result, noteIds));
        }
    }

    private static void notifyNotesChanged() {
        EventBus.post(new FavoriteNotes.NotesChangedEvent());
    }

    /**
     * The in-progress flag is cleared first, and only then is the pending flag consumed, so the
     * follow-up syncNotes can claim the flag again. For example, two calls during a run produce
     * exactly one extra request.
     */
    private void handleNotesResult(ApiRequest.ObjectResultHandler callback, boolean success, ApiRequest apiRequest, JSONObject result) {
        callback.onResult(success, apiRequest, result);
        if (syncInProgress.getAndSet(false) && syncPending.getAndSet(false)) {
            syncNotes();
        }
    }

    /**
     * Converts a local note type to the list key used in the payload, for example "venue" to
     * "venue_list"; applyNotes performs the reverse mapping, and unknown types give null.
     */
    private String mapNoteType(String noteType) {
        switch (noteType) {
            case "event":
                return "schedule_list";
            case "venue":
                return "venue_list";
            case "attendee":
                return "attendee_list";
            case "event_type":
                return "index_list";
        }
        return null;
    }

    /**
     * Each list key in the reply gets its own transaction, and unknown keys are skipped. An item
     * with a missing field is logged and skipped while the transaction still commits. The sent
     * noteIds are marked synchronised whether or not the reply held any notes.
     */
    protected void applyNotes(final JSONObject result, List<Integer> noteIds) {
        boolean hasChanges = false;
        final JSONObject notes = result.optJSONObject("notes");

        if (notes != null) {
            Iterator<String> objectTypeKeys = notes.keys();
            SQLiteDatabase database = EventDataTable.openDatabase();
            while (objectTypeKeys.hasNext()) {
                String objectType = objectTypeKeys.next();
                JSONArray items = notes.optJSONArray(objectType);
                if (items == null || items.length() <= 0) {
                    continue;
                }

                database.beginTransaction();
                try {
                    for (int i = 0; i < items.length(); i++) {
                        JSONObject obj;
                        try {
                            obj = items.getJSONObject(i);
                            int remoteId = obj.getInt("object_id");
                            String note = obj.getString("note");
                            String timestamp = obj.getString("timestamp");
                            int active = obj.getInt("active");

                            String type;
                            switch (objectType) {
                                case "schedule_list":
                                    type = "event";
                                    break;
                                case "index_list":
                                    type = "event_type";
                                    break;
                                case "venue_list":
                                    type = "venue";
                                    break;
                                case "attendee_list":
                                    type = "attendee";
                                    break;
                                default:
                                    type = null;
                                    break;
                            }
                            if (type != null) {
                                FavoriteNotes.upsertNote(type, remoteId, note, active, timestamp);
                                hasChanges = true;
                            }

                        } catch (JSONException e) {
                            AppLog.verbose("NoteSyncApi", "Error when reading the notes sync response: " + e.getMessage());
                        }
                    }
                    database.setTransactionSuccessful();
                } finally {
                    database.endTransaction();
                }
            }
        }
        //  mark notes as synchronised
        if (!noteIds.isEmpty()) {
            FavoriteNotes.markNotesSynchronised(noteIds);
        }
        // The UI is notified only when at least one note was upserted.
        if (hasChanges) {
            AppUtil.runOnUiThread(NoteSyncApi::notifyNotesChanged);
        }
    }

    public void syncNotes() {
        if (!isNoteSyncEnabled())
            return;

        // getAndSet makes the claim atomic: exactly one caller starts sendNotes on the IO
        // executor, and any others only set the pending flag.
        if (!syncInProgress.getAndSet(true)) {
            BackgroundExecutor.getIo().execute(this::sendNotes);
        } else {
            syncPending.set(true);
        }
    }

    public boolean isNoteSyncEnabled() {
        return (ApiEndpoint.note_sync.isEnabled());
    }

    /**
     * With no local notes the request is a GET carrying an empty "notes" object as a parameter,
     * which only downloads server notes. Otherwise the body is {"notes": payload}.
     */
    protected ApiRequest createApiRequest(final JSONObject notesWrapper) {
        final ApiRequest request = AuthApiRequest.create(ApiEndpoint.note_sync);
        if (notesWrapper.length() == 0) {
            Map<String, Object> params = new HashMap<>();
            params.put("notes", new JSONObject());
            request.withParams(params).get();
        } else {
            JSONObject wrapperObject = new JSONObject();
            try {
                wrapperObject.put("notes", notesWrapper);
            } catch (JSONException e) {
                AppLog.verbose("NoteSyncApi", "createApiRequest: " + e.getMessage());
            }
            request.withJsonObject(wrapperObject);
        }
        return request;
    }

    protected ApiRequest.ObjectResultHandler createResponseCallback(final List<Integer> noteIds) {
        return (success, apiRequest, result) -> onNotesResponse(noteIds, success, apiRequest, result);
    }

    /**
     * Reads each row by column position: local id, note type, remote id, note text, UTC timestamp,
     * active flag. Rows are grouped under mapped list keys. For example, row (5, "venue", 42,
     * "hi", ts, 1) gives {"venue_list":[{"object_id":42,"note":"hi","timestamp":ISO-8601 of
     * ts,"active":1}]} and adds 5 to noteIds.
     */
    protected JSONObject createNotesPayload(List<Integer> noteIds) {
        final JSONObject result = new JSONObject();
        final Cursor cursor = FavoriteNotes.getUnsynchronisedNotes();
        try {
            while (cursor.moveToNext()) {
                int index = 0;
                int localId = cursor.getInt(index++);
                String objectType = cursor.getString(index++);
                int remoteId = cursor.getInt(index++);
                String note = cursor.getString(index++);
                String timestamp = cursor.getString(index++);
                int active = cursor.getInt(index);
                noteIds.add(localId);

                String tag = mapNoteType(objectType);
                if (!result.has(tag)) {
                    result.put(tag, new JSONArray());
                }
                JSONArray items = result.getJSONArray(tag);
                JSONObject obj = new JSONObject();

                obj.put("object_id", remoteId);
                obj.put("note", note);
                obj.put("timestamp", DateUtil.toIso8601(DateUtil.parseUtcDateTime(timestamp)));
                obj.put("active", active);
                items.put(obj);
            }

        } catch (JSONException e) {
            AppLog.verbose("NoteSyncApi", "createJsonPayload: " + e.getMessage());

        } finally {
            CursorUtil.closeQuietly(cursor);
        }
        return result;
    }
}
