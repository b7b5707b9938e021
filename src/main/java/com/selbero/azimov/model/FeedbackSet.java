/*
 * Builds the ordered list of questions for one feedback set, then links each question to its
 * parent question. The constructor runs the query and the linking straight away, so a new instance
 * is already complete. A question keeps its own entry in the map even after it is attached to a
 * parent.
 */
package com.selbero.azimov.model;

import android.database.Cursor;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

public class FeedbackSet {

    private int setId;
    /**
     * A LinkedHashMap keeps the sort_order of the query while still allowing lookup by serial when
     * questions are linked to their parents.
     */
    private Map<Long, FeedbackQuestion> questions = new LinkedHashMap<>();
    
    public FeedbackSet(int setId) {
        this.setId = setId;
        // The join keeps only set entries whose referenced question exists, ordered by the set's
        // sort_order column.
        Cursor cursor =  DatabaseAccess.getDatabaseWrapper().rawQueryArgs(
                "SELECT s.feedback_question_ref as question_serial"+
                        " FROM " +
                        "feedback_set"+ " as s"+
                        " JOIN "+
                        "feedback_question" + " as q"+
                        " WHERE s.feedback_question_ref = q.serial" +
                        " AND s.set_id = ?" +
                        " ORDER BY s."+"sort_order",
                new String[]{String.valueOf(this.setId)});
        
        while (cursor.moveToNext()) {
            int questionSerial = cursor.getInt(cursor.getColumnIndexOrThrow("question_serial"));
            FeedbackQuestion q = new FeedbackQuestion(questionSerial);
            questions.put(q.getSerial(), q);
        }
        
        cursor.close();

        // update parent question
        for (FeedbackQuestion q : questions.values()) {
            if (q.getParentSerial() > 0) {
                FeedbackQuestion qParent =  questions.get((long) q.getParentSerial());
                if (qParent != null) {
                    qParent.addSubQuestion(q);
                }
            }
        }
    }

    public Collection<FeedbackQuestion> getQuestions() {
        return questions.values();
    }
    
    public int getSetId() {
        return this.setId;
    }

    /**
     * Returns false for an empty set or when every type is null or another type.
     */
    public boolean hasDescriptionQuestion() {
        Collection<FeedbackQuestion> questions = this.getQuestions();
        for (FeedbackQuestion q : questions) {
            FeedbackQuestion.QuestionType type = q.getType();
            if (type != null && type == FeedbackQuestion.QuestionType.DESCRIPTION) {
                return true;
            }
        }
        return false;
    }
}
