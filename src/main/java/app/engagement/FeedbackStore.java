/*
 * Stores feedback answers per profile, event, type, feedback set and question in the
 * FeedbackAnswers table, each answer kept as a JSON array string. Question serial -1 marks the
 * event-level answer, which findSerialsByAnswer, getAnswer and existsForEvent read. saveAnswer and
 * markSynced both update first and insert only when no row matched, so repeated writes for one key
 * land on the same row. queryUnsynced lists the rows still to send and markSynced flags them
 * afterwards, while hasFeedback decides whether an item has any feedback set with questions.
 */
package app.engagement;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.pritelor.core.model.AppInfoProvider;
import com.pritelor.core.model.ProductCore;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.DetailsDisplayQuery;
import com.selbero.azimov.model.Event;
import com.selbero.azimov.model.FeedbackSet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import net.sqlcipher.SQLException;
import net.sqlcipher.database.SQLiteDatabase;

import org.json.JSONArray;

import app.config.AppConfig;
import app.sections.TimedSection;
import app.util.AppLog;
import app.util.AppUtil;
import app.util.DateUtil.DateValue;
import app.util.ValueUtil;

public class FeedbackStore extends EventDataTable {
    private static final String TABLE = "FeedbackAnswers";
    private static final String C_SERIAL = "event_Serial";
    private static final String C_SET_ID = "set_id";
    private static final String C_QUESTION = "question_serial";
    private static final String C_ANSWER = "ANSWER";
    private static final String C_TIMESTAMP = "timestamp";
    private static final String C_SYNCED = "synchronised";
    private static final String C_TYPE = "type";
    /**
     * Value of question_serial reserved for the event-level answer; several queries write -1
     * directly instead of using this constant.
     */
    private static final int LECTURE_QUESTION_SERIAL = -1;

    /**
     * Reads the profile id from the core AppInfoProvider and turns null or empty into an empty
     * string, so it can be bound as a query argument.
     */
    private static String getExcel() {
        AppInfoProvider appInfoProvider = ProductCore.getInstance().getComponent(AppInfoProvider.class);
        String result = appInfoProvider.getAppInfo().getProfileId();
        return TextUtils.isEmpty(result) ? "" : result;
    }

    /**
     * Matches only type "e" and the exact strings ["1"] or ["0"], the form a one-element JSONArray
     * takes when saveAnswer stores it. When feedback favorites are enabled and a negative answer
     * is requested, a serial is kept only if it is injected or pinned. Every remaining row also
     * needs its event to be available now and hasFeedback to be true, so each row triggers further
     * queries.
     */
    public static List<Long> findSerialsByAnswer(boolean answer) {
        List<Long> result = new ArrayList();
        SQLiteDatabase db = EventDataTable.openDatabase();
        Cursor cursor = db.query("FeedbackAnswers", new String[]{"event_Serial"}, "pid = ? AND type=? AND question_serial=? AND ANSWER=?", new String[]{getExcel(), "e", Integer.toString(-1), answer ? "[\"1\"]" : "[\"0\"]"}, null, null, null);
        if (null != cursor) {
            List<Long> favs = AppConfig.getInjectedFeedbackFavoriteIds();

            while (cursor.moveToNext()) {
                long serial = cursor.getLong(0);
                Event event = new Event(serial);
                boolean filterFavorite = AppConfig.isFavoriteAddedToFeedback() && !answer && !favs.contains(serial) && !event.isPinned();
                if (!filterFavorite && TimedSection.isAvailableNow(event) && hasFeedback(event)) {
                    result.add(serial);
                }
            }

            cursor.close();
        }

        return result;
    }

    /**
     * Returns the first stored event-level answer string, or null when there is no row or the
     * column holds NULL.
     */
    public static String getAnswer(String eventSerial, String eventType) {
        String answer = null;
        SQLiteDatabase db = EventDataTable.openDatabase();
        Cursor cursor = db.query(TABLE, new String[]{C_ANSWER}, "pid = ? AND question_serial=? AND event_Serial=? AND type=?", new String[]{getExcel(), String.valueOf(LECTURE_QUESTION_SERIAL), eventSerial, eventType}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                answer = cursor.getString(0);
            }
            cursor.close();
        }

        return answer;
    }

    public static Cursor queryUnsynced() {
        SQLiteDatabase db = EventDataTable.openDatabase();
        // Rows are ordered by event_Serial, so all rows of one event arrive together. The caller
        // closes the cursor.
        return db.query(TABLE, new String[]{C_SERIAL, C_SET_ID, C_QUESTION, C_TIMESTAMP, C_ANSWER, C_TYPE}, "pid = ? AND synchronised=0", new String[]{getExcel()}, null, null, "event_Serial");
    }

    /**
     * Collects the variable names from column 3 of the item's feedback display rows. Each name
     * refers to a data extension whose value should be a feedback set id. The method returns true
     * at the first set that has questions.
     */
    public static boolean hasFeedback(DataObject item) {
        List<String> eventDetails = new ArrayList();
        Cursor types = null;
        boolean found = false;

        try {
            types = DetailsDisplayQuery.queryDetailsDisplay(item, Collections.singletonList(DetailsDisplayQuery.DisplayStyle.FEEDBACK.toString()));

            while (types.moveToNext()) {
                String variable = types.getString(3);
                if (AppUtil.hasText(variable)) {
                    eventDetails.add(variable);
                }
            }
        } catch (SQLException e) {
            AppLog.verbose("FeedbackAnswers", "hasFeedback: SQLException retrieving detail display types: " + e.getMessage());
            return false;
        } finally {
            if (types != null) {
                types.close();
            }

        }

        if (eventDetails.isEmpty()) {
            return false;
        } else {
            List<Integer> feedbackSetIDs = new ArrayList();
            Iterator iterator = eventDetails.iterator();

            while (iterator.hasNext()) {
                String detail = (String) iterator.next();
                // Missing or non-numeric extension values parse to -1 and are skipped. For
                // example, an extension value of "12" yields set 12.
                int feedbackSetID = ValueUtil.parseIntOr(item.getDataExtension(detail), -1);
                if (feedbackSetID != -1) {
                    feedbackSetIDs.add(feedbackSetID);
                }
            }

            iterator = feedbackSetIDs.iterator();

            while (iterator.hasNext()) {
                int setId = (Integer) iterator.next();

                // A set that fails to load is logged and the next one is tried, so one bad set
                // does not hide another set that has questions.
                try {
                    if (!(new FeedbackSet(setId)).getQuestions().isEmpty()) {
                        found = true;
                        break;
                    }
                } catch (SQLException e) {
                    AppLog.verbose("FeedbackAnswers", "hasFeedback: SQLException retrieving question set for set id " + setId + ": " + e.getMessage());
                }
            }

            return found;
        }
    }

    /**
     * Checks only the event-level row (question -1). The finally block closes the cursor even if
     * getCount throws.
     */
    public static boolean existsForEvent(long eventSerial, String type) {
        boolean result = false;
        SQLiteDatabase db = EventDataTable.openDatabase();
        Cursor cursor = db.query(TABLE, new String[]{C_SERIAL}, "event_Serial=? AND pid =? AND type=? AND question_serial=? ", new String[]{String.valueOf(eventSerial), getExcel(), type, Integer.toString(-1)}, null, null, null);
        if (cursor != null) {
            try {
                result = cursor.getCount() > 0;
            } finally {
                cursor.close();
            }
        }

        return result;
    }

    /**
     * Updates the row for the full key first, and adds the key columns and inserts only when no
     * row changed. A null answerArray stores SQL NULL. A null timestamp means now; otherwise it is
     * parsed as ISO and stored again as UTC. insert returns -1 on failure, which leaves the result
     * false.
     */
    public static boolean saveAnswer(String eventSerial, String type, long questionSerial, long setId, JSONArray answerArray, String timestamp, boolean synced) {
        boolean result = false;
        ContentValues values = new ContentValues();
        if (null == answerArray) {
            values.putNull(C_ANSWER);
        } else {
            values.put(C_ANSWER, answerArray.toString());
        }

        DateValue date = timestamp == null ? DateValue.now() : DateValue.parseIso(timestamp);
        values.put(C_TIMESTAMP, date.toUtcString());
        values.put(C_SYNCED, synced ? 1 : 0);
        SQLiteDatabase db = EventDataTable.openDatabase();
        int updated = db.update(TABLE, values, "pid = ? AND event_Serial = ? AND type = ? AND set_id = ? AND question_serial = ?", new String[]{getExcel(), eventSerial, type, String.valueOf(setId), String.valueOf(questionSerial)});
        if (updated > 0) {
            result = true;
        }

        if (!result) {
            values.put("pid", getExcel());
            values.put("event_Serial", eventSerial);
            values.put(C_TYPE, type);
            values.put("set_id", setId);
            values.put(C_QUESTION, questionSerial);
            db = EventDataTable.openDatabase();
            long ret = db.insert(TABLE, null, values);
            if (ret > 0L) {
                result = true;
            }
        }

        return result;
    }

    /**
     * Marks the key's row as synced. If no row exists, it inserts a synced row with an empty JSON
     * array answer and the current time, so queryUnsynced will not return that key.
     */
    public static void markSynced(FeedbackStore.FeedbackKey key) {
        SQLiteDatabase db = EventDataTable.openDatabase();
        if (db != null) {
            ContentValues values = new ContentValues();
            values.put("synchronised", 1);
            boolean updated = db.update("FeedbackAnswers", values, "pid = ? AND event_Serial = ? AND type = ? AND set_id = ? AND question_serial = ?", new String[]{getExcel(), key.eventSerial, key.type, String.valueOf(key.setId), String.valueOf(key.questionSerial)}) > 0;
            if (!updated) {
                values.put("event_Serial", key.eventSerial);
                values.put("pid", getExcel());
                values.put("set_id", key.setId);
                values.put("question_serial", key.questionSerial);
                JSONArray empty = new JSONArray();
                values.put("ANSWER", empty.toString());
                String time = DateValue.now().toUtcString();
                values.put("timestamp", time);
                values.put("type", key.type);
                db.insert("FeedbackAnswers", null, values);
            }

        }
    }

    public static class FeedbackSql {
        public FeedbackSql() {
        }
    }

    public static class FeedbackStrings {
        public FeedbackStrings() {
        }
    }

    /**
     * Identifies one answer row by event serial, type, set and question, the same columns
     * markSynced uses in its WHERE clause.
     */
    public static class FeedbackKey {
        public final String eventSerial;
        public final String type;
        public final long setId;
        public final long questionSerial;

        public FeedbackKey(String eventSerial, String type, long setId, long questionSerial) {
            this.eventSerial = eventSerial;
            this.type = type;
            this.setId = setId;
            this.questionSerial = questionSerial;
        }
    }

    /**
     * Posted on the event bus once a feedback upload has been asked for.
     */
    public static class UploadRequestOK {
    }
}
