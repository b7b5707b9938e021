/*
 * Holds one feedback answer in memory and persists it to the FeedbackAnswers table of the user
 * database. A row is identified by profile id, object id (stored in event_Serial), object type,
 * set id and question serial, and every query here uses that same key. Callers build an instance,
 * set the answer array through setAnswers or the positive, negative or neutral helpers, and call
 * save. save updates, deletes or inserts depending on whether the row exists and whether the array
 * is empty. existsInDb, getStoredAnswer and isSynchronised read the saved row, while getAnswers
 * returns only the in-memory value.
 */
package app.engagement;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.pritelor.core.model.AppInfoProvider;
import com.pritelor.core.model.CoreModel;

import java.util.Objects;

import net.sqlcipher.database.SQLiteDatabase;

import org.json.JSONArray;
import org.json.JSONException;

import app.util.AppLog;
import app.util.DateUtil;

public class FeedbackAnswer extends FeedbackStore {
    private static final String TAG = "FeedbackAnswer";
    private String mObjectId;
    private String mObjectType;
    private int mSetId;
    private long mQuestionSerial;
    /**
     * Starts as an empty array, so calling save without setting an answer deletes an existing row
     * or inserts nothing.
     */
    private JSONArray mAnswer = new JSONArray();

    /**
     * Create an answer for the given object and question.
     */
    public FeedbackAnswer(String object, String objectType, int setId, long questionSerial) {
        this.mObjectId = object;
        this.mObjectType = objectType;
        this.mSetId = setId;
        this.mQuestionSerial = questionSerial;
    }

    /**
     * An empty string replaces a missing profile id, so the pid argument is never null.
     */
    private static String currentPid() {
        String result = CoreModel.getInstance().getComponent(AppInfoProvider.class).getAppInfo().getProfileId();
        if (TextUtils.isEmpty(result)) {
            return "";
        } else {
            return result;
        }
    }

    /**
     * Set the in-memory answers of this feedback item; null clears them.
     */
    public void setAnswers(JSONArray answer) {
        // Null becomes an empty array, so mAnswer is never null and save can call length() on it.
        if (answer == null) {
            answer = new JSONArray();
        }
        this.mAnswer = answer;
    }

    /**
     * Set a single positive answer.
     */
    public void setAnswerPositive() {
        try {
            // Parses a fixed one-element JSON array of a string; the negative and neutral helpers
            // below do the same with "-1" and "0".
            JSONArray positive = new JSONArray("[\"1\"]");
            this.setAnswers(positive);
        } catch (JSONException e) {
            AppLog.debug(TAG, e.getMessage());
        }
    }

    public void setAnswerNegative() {
        try {
            JSONArray negative = new JSONArray("[\"-1\"]");
            this.setAnswers(negative);
        } catch (JSONException e) {
            AppLog.debug(TAG, e.getMessage());
        }
    }

    public void setAnswerNeutral() {
        try {
            JSONArray neutral = new JSONArray("[\"0\"]");
            this.setAnswers(neutral);
        } catch (JSONException e) {
            AppLog.debug(TAG, e.getMessage());
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        // The superclass must also report equality before the five fields are compared one by one.
        if (!super.equals(o)) return false;
        FeedbackAnswer that = (FeedbackAnswer) o;
        if (mQuestionSerial != that.mQuestionSerial) return false;
        if (mSetId != that.mSetId) return false;
        if (!Objects.equals(mAnswer, that.mAnswer)) return false;
        if (!Objects.equals(mObjectId, that.mObjectId)) return false;
        return Objects.equals(mObjectType, that.mObjectType);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (mObjectId != null ? mObjectId.hashCode() : 0);
        result = 31 * result + (mObjectType != null ? mObjectType.hashCode() : 0);
        result = 31 * result + mSetId;
        // The cast keeps only the low 32 bits of the question serial, so serials that differ only
        // in their upper bits hash alike; equals still tells them apart.
        result = 31 * result + (int) mQuestionSerial;
        result = 31 * result + (mAnswer != null ? mAnswer.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "FeedbackAnswer{" +
                "mObjectId='" + mObjectId + '\'' +
                ", mObjectType='" + mObjectType + '\'' +
                ", mSetId=" + mSetId +
                ", mQuestionSerial=" + mQuestionSerial +
                ", mAnswer='" + mAnswer + '\'' +
                '}';
    }

    /**
     * Does this answer exist in the database
     */
    public boolean existsInDb() {
        SQLiteDatabase db = UserDatabaseManager.getInstance().getDatabase();

        String query = "SELECT event_Serial FROM FeedbackAnswers" +
                " WHERE pid = ? AND event_Serial=? AND type=? AND set_id=? AND question_serial=?";

        Cursor cursor = db.rawQuery(query,
                new String[]{
                        currentPid(),
                        mObjectId,
                        mObjectType,
                        String.valueOf(mSetId),
                        String.valueOf(mQuestionSerial)
                });

        // True when any row matches the key for the current profile.
        boolean result = cursor.moveToFirst();
        cursor.close();
        return result;
    }

    public JSONArray getAnswers() {
        return mAnswer;
    }

    /**
     * Get the current, stored answer. <br>
     * Note: Different from getAnswers since that returns the currently in memory
     */
    public String getStoredAnswer() {
        // Reads the saved ANSWER text of the first matching row, or returns null when none exists,
        // whatever mAnswer holds.
        SQLiteDatabase db = UserDatabaseManager.getInstance().getDatabase();

        String query = "SELECT ANSWER FROM FeedbackAnswers" +
                " WHERE pid = ? AND event_Serial=? AND type=? AND set_id=? AND question_serial=? ";

        Cursor cursor = db.rawQuery(query,
                new String[]{
                        currentPid(),
                        mObjectId,
                        mObjectType,
                        String.valueOf(mSetId),
                        String.valueOf(mQuestionSerial)
                });

        String result = null;
        if (cursor.moveToFirst()) {
            int column_index = cursor.getColumnIndexOrThrow("ANSWER");
            result = cursor.getString(column_index);
        }
        cursor.close();

        return result;
    }

    /**
     * Is this answer already synchronised with server. Will return false also if no answer exists for criterias.
     */
    public boolean isSynchronised() {
        // Returns true only when the stored synchronised value is exactly 1; a missing row or any
        // other value gives false.
        SQLiteDatabase db = UserDatabaseManager.getInstance().getDatabase();

        String query = "SELECT synchronised FROM FeedbackAnswers" +
                " WHERE pid = ? AND event_Serial=? AND type=? AND set_id=? AND question_serial=? ";

        Cursor cursor = db.rawQuery(query,
                new String[]{
                        currentPid(),
                        mObjectId,
                        mObjectType,
                        String.valueOf(mSetId),
                        String.valueOf(mQuestionSerial)
                });

        boolean result = false;
        if (cursor.moveToFirst()) {
            int column_index = cursor.getColumnIndexOrThrow("synchronised");
            result = cursor.getInt(column_index) == 1;
        }
        cursor.close();

        return result;
    }

    /**
     * Save the feedback to DB
     */
    public void save() {
        SQLiteDatabase db = UserDatabaseManager.getInstance().getDatabase();

        // With a row present, a non-empty answer overwrites it, stamps a UTC time and flags it
        // unsynced, while an empty answer deletes it. With no row, only a non-empty answer is
        // inserted. For example, the neutral answer from EventFavorites inserts ["0"] the first
        // time and updates the row on later saves.
        if (existsInDb()) {
            if (mAnswer.length() > 0) { // Update
                ContentValues cv = new ContentValues();
                cv.put("ANSWER", mAnswer.toString());
                cv.put("timestamp", DateUtil.DateValue.now().toUtcString());
                cv.put("synchronised", 0);

                db.update("FeedbackAnswers",
                        cv,
                        "pid = ? AND event_Serial=? AND type=? AND set_id=? AND question_serial=?",
                        new String[]{currentPid(), mObjectId, mObjectType, String.valueOf(mSetId), String.valueOf(mQuestionSerial)});

                // After an update, neutral event-level rows (answer 0, question -1) for this
                // object are removed for the current profile and type.
                db.delete(
                        "FeedbackAnswers",
                        "ANSWER = 0 AND question_serial = -1 AND pid = ? AND event_Serial = ? AND type = ?",
                        new String[]{
                                currentPid(),
                                mObjectId,
                                mObjectType
                        });
            } else { // Delete
                // Removes only the row for this exact key; answers to other questions for the same
                // object stay.
                db.delete(
                        "FeedbackAnswers",
                        "pid = ? AND event_Serial=? AND type=? AND set_id=? AND question_serial=?",
                        new String[]{
                                currentPid(),
                                mObjectId,
                                mObjectType,
                                String.valueOf(mSetId),
                                String.valueOf(mQuestionSerial)
                        });
            }
        } else {
            if (mAnswer.length() > 0) { // Create an answer if answer data exists in array
                ContentValues cv = new ContentValues();
                cv.put("pid", currentPid());
                cv.put("event_Serial", mObjectId);
                cv.put("type", mObjectType);
                cv.put("set_id", mSetId);
                cv.put("question_serial", mQuestionSerial);
                cv.put("ANSWER", mAnswer.toString());
                // Unlike the update path, the insert sets neither timestamp nor synchronised.
                db.insert("FeedbackAnswers",
                        null,
                        cv);
            }
        }
    }
}
