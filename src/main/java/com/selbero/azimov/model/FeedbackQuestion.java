/*
 * Models one row of the feedback_question table, identified by its serial. Its static cursor
 * reader fills title, options, hint, type, required and parent from that row, and each getter
 * except getOptionsJson calls ensureLoaded before returning its field. Questions are linked into a
 * tree through addSubQuestion, using the parent serial that each question reads from its own row.
 */
package com.selbero.azimov.model;

import android.database.Cursor;

import app.res.RegistrationFailure;
import app.util.AppLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.sqlcipher.SQLException;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackQuestion extends DataObject {

    public static enum QuestionType {
        NUMBER, DESCRIPTION, YESNO, SLIDER, 
        MULTI, EVENT_TYPE_LINK, SINGLE, BUTTON,
        DROPDOWN
    }
    private String title;
    private String hint;
    private QuestionType type;
    /**
     * Raw JSON text from the options column; getOptionsJson parses it fresh on every call.
     */
    private String options;
    /**
     * Stays 0 when the row has no parent column; FeedbackSet treats only values above 0 as a real
     * parent.
     */
    private int parentSerial;
    private boolean required;
    /**
     * One reader shared by all instances; "?1" is bound to the serial of the entity being
     * hydrated.
     */
    private static final DataObject.EntityCursorReader QUERY_BY_SERIAL = new DataObject.EntityCursorReader("SELECT * FROM feedback_question WHERE serial = ?1") {
        @Override
        protected void fillFromCursor(DataObject entity, Cursor cursor) throws SQLException {
            FeedbackQuestion p = (FeedbackQuestion) entity;
            p.title = cursor.getString(cursor.getColumnIndexOrThrow("title"));
            p.options = cursor.getString(cursor.getColumnIndexOrThrow("options"));
            p.hint = cursor.getString(cursor.getColumnIndexOrThrow("hint"));
            // A null type column leaves type null, which is why callers such as FeedbackSet check
            // for null before comparing.
            String typeString = cursor.getString(cursor.getColumnIndexOrThrow("type"));
            if (typeString != null) {
                // Lower case or padded values still match, so " yesno" becomes YESNO; a name
                // outside the enum throws IllegalArgumentException, because this call is not
                // inside the try blocks below.
                p.type = QuestionType.valueOf(typeString.toUpperCase(Locale.US).trim());
            }
            
            // getColumnIndexOrThrow throws IllegalArgumentException for a missing column; the
            // exception is logged and required keeps its default of false.
            try {
                String reqString = cursor.getString(cursor.getColumnIndexOrThrow("required"));
                p.required = RegistrationFailure.parseBoolean(reqString, false);
            } catch (SQLException sqle) {
                AppLog.debugWithError("FeedbackQuestionObj", "required column doesn't exist in the table feedback_question", sqle);  
            } catch (IllegalArgumentException iae) {
                AppLog.debugWithError("FeedbackQuestionObj", "required column doesn't exist in the table feedback_question", iae);
            }
            
            // Same fallback as for required: without a parent column, parentSerial stays 0 and the
            // question is treated as top level.
            try {
                p.parentSerial = cursor.getInt(cursor.getColumnIndexOrThrow("parent"));
            } catch (SQLException sqle) {
                AppLog.debugWithError("FeedbackQuestionObj", "parent column doesn't exist in the table feedback_question", sqle);
            } catch (IllegalArgumentException iae) {
                AppLog.debugWithError("FeedbackQuestionObj", "parent column doesn't exist in the table feedback_question", iae);
            }
        }

    };
    /**
     * Filled only through addSubQuestion, never by load.
     */
    private List<FeedbackQuestion> subQuestions = new ArrayList<FeedbackQuestion>();

    public FeedbackQuestion(long serial) {
        super(serial);
    }

    @Override
    protected void load() {
        QUERY_BY_SERIAL.hydrate(this);
    }
    
    /**
     * Uses a linear equals scan, so calling it again with an equal question leaves the list
     * unchanged.
     */
    public void addSubQuestion(FeedbackQuestion subQuestion) {
        for(int i = 0; i < subQuestions.size(); i++) {
            FeedbackQuestion q = subQuestions.get(i);
            if (q != null && q.equals(subQuestion)) {
                return; // don't add it if it exists already..
            }
        }
        subQuestions.add(subQuestion);
    }

    public String getHint() {
        ensureLoaded();
        return hint;
    }
    
    /**
     * Returns an empty JSONObject when options is null or not valid JSON, so callers never see a
     * JSONException.
     */
    public JSONObject getOptionsJson() {
        try {
            return new JSONObject(options != null ? options : "{}");
        } catch (JSONException jsone) {
            return new JSONObject();
        } 
    }
    
    public int getParentSerial() {
        ensureLoaded();
        return parentSerial;
    }

    public QuestionType getType() {
        ensureLoaded();
        return type;
    }

    public String getTitle() {
        ensureLoaded();
        return title;
    }
    
    public boolean isRequired() {
        ensureLoaded();
        return required;
    }

    @Override
    public String getTableName() {
        return "feedback_question";
    }

}
