package answerlocal

import android.content.ContentValues
import app.common.LinkedObject
import app.survey.Answer
import app.survey.ArrayAnswer
import app.survey.NumberAnswer
import app.survey.StringAnswer
import app.survey.SurveyAnswer
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single
import net.sqlcipher.database.SQLiteDatabase
import org.json.JSONArray

/**
 * The attendee's survey answers in the surveys database (the answer_set, answer_survey and answer
 * tables): one answer set for each survey and its linked objects, with one answer for each survey
 * item and whether the set was submitted. Each call waits for the database that the surveys
 * component publishes and runs when subscribed.
 */
open class AnswerLocalStore(private val database: Observable<SQLiteDatabase>) {

    /** The answers stored for the survey and linked objects: none or one SurveyAnswer. */
    open fun load(surveyId: String, linkedObjects: List<LinkedObject>): Single<List<SurveyAnswer>> =
        withDatabase { db -> listOfNotNull(findSet(db, surveyId, linkedObjects)?.let { readSet(db, it, linkedObjects) }) }

    /** Every stored answer set. */
    open fun loadAll(): Single<List<SurveyAnswer>> = withDatabase { db ->
        db.rawQuery("SELECT id FROM answer_set ORDER BY id", null).use { c ->
            generateSequence { if (c.moveToNext()) c.getLong(0) else null }.toList()
        }.map { readSet(db, it, null) }
    }

    /** Stores one answer, replacing the earlier answer to the same survey item. */
    open fun save(surveyId: String, linkedObjects: List<LinkedObject>, answer: Answer<*>): Completable =
        withDatabase { db -> inTransaction(db) { writeAnswer(db, setId(db, surveyId, linkedObjects), answer) } }.ignoreElement()

    /**
     * Stores the answer sets as given (the server's copy): each replaces the stored answers of its
     * survey and linked objects, with its submitted flag.
     */
    open fun saveAll(surveyAnswers: List<SurveyAnswer>): Completable = withDatabase { db ->
        inTransaction(db) {
            for (surveyAnswer in surveyAnswers) {
                val setId = setId(db, surveyAnswer.surveyId, surveyAnswer.linkedObjects)
                db.delete("answer", "answer_set_id = ?", arrayOf(setId.toString()))
                surveyAnswer.answers.forEach { writeAnswer(db, setId, it) }
                markSubmitted(db, setId, surveyAnswer.submitted)
            }
        }
    }.ignoreElement()

    private fun <T : Any> withDatabase(work: (SQLiteDatabase) -> T): Single<T> =
        database.firstOrError().map(work)

    private fun inTransaction(db: SQLiteDatabase, work: () -> Unit) {
        db.beginTransaction()
        try {
            work()
            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }
    }

    private fun findSet(db: SQLiteDatabase, surveyId: String, linkedObjects: List<LinkedObject>): Long? {
        val links = linkColumns(linkedObjects)
        val where = links.keys.joinToString(" AND ") { "$it = ?" }
        return db.rawQuery("SELECT id FROM answer_set WHERE survey_id = ? AND $where", arrayOf(surveyId, *links.values.toTypedArray()))
            .use { if (it.moveToFirst()) it.getLong(0) else null }
    }

    private fun setId(db: SQLiteDatabase, surveyId: String, linkedObjects: List<LinkedObject>): Long =
        findSet(db, surveyId, linkedObjects) ?: ContentValues().run {
            put("survey_id", surveyId)
            linkColumns(linkedObjects).forEach { (column, id) -> put(column, id) }
            db.insert("answer_set", null, this)
        }

    /**
     * The answer set with the linked objects asked for; read from its columns they carry their
     * types, "entity" for the entity column.
     */
    private fun readSet(db: SQLiteDatabase, setId: Long, asked: List<LinkedObject>?): SurveyAnswer {
        val (surveyId, linkedObjects) = db.rawQuery(
            "SELECT survey_id, event_code, session_id, session_category_id, entity_id, entity_category_id FROM answer_set WHERE id = ?",
            arrayOf(setId.toString())
        ).use { c ->
            c.moveToFirst()
            c.getString(0) to LINK_TYPES.mapIndexedNotNull { i, type ->
                c.getString(i + 1)?.takeIf { it.isNotEmpty() }?.let { LinkedObject(type ?: "entity", it) }
            }
        }
        val submitted = db.rawQuery("SELECT submitted FROM answer_survey WHERE answer_set_id = ?", arrayOf(setId.toString()))
            .use { it.moveToFirst() && it.getInt(0) == 1 }
        val answers = db.rawQuery("SELECT survey_item_id, answer_id, type, value FROM answer WHERE answer_set_id = ? ORDER BY id",
            arrayOf(setId.toString())).use { c ->
            generateSequence { if (c.moveToNext()) toAnswer(c.getString(0), c.getString(1), c.getString(2), c.getString(3)) else null }.toList()
        }
        return SurveyAnswer(surveyId, asked ?: linkedObjects, submitted, answers)
    }

    private fun writeAnswer(db: SQLiteDatabase, setId: Long, answer: Answer<*>) {
        val (type, value) = when (answer) {
            is NumberAnswer -> "number" to answer.value.toString()
            is ArrayAnswer -> "array" to JSONArray(answer.value).toString()
            else -> "string" to answer.value.toString()
        }
        db.insertWithOnConflict("answer", null, ContentValues().apply {
            put("answer_id", answer.answerId)
            put("answer_set_id", setId)
            put("survey_item_id", answer.surveyItemId)
            put("type", type)
            put("value", value)
        }, SQLiteDatabase.CONFLICT_REPLACE)
        // A changed answer makes the set unsubmitted again.
        markSubmitted(db, setId, false)
    }

    private fun markSubmitted(db: SQLiteDatabase, setId: Long, submitted: Boolean) {
        db.insertWithOnConflict("answer_survey", null, ContentValues().apply {
            put("answer_set_id", setId)
            put("submitted", if (submitted) 1 else 0)
        }, SQLiteDatabase.CONFLICT_REPLACE)
    }

    private fun toAnswer(surveyItemId: String, answerId: String?, type: String, value: String?): Answer<*> = when (type) {
        "number" -> NumberAnswer(surveyItemId, answerId, value?.toIntOrNull() ?: 0)
        "array" -> ArrayAnswer(surveyItemId, answerId, JSONArray(value ?: "[]").let { a -> List(a.length()) { a.getString(it) } })
        else -> StringAnswer(surveyItemId, answerId, value ?: "")
    }

    companion object {
        /** The linked object types of the answer set's columns; any other type is an entity. */
        private val LINK_TYPES = listOf("event", "session", "session_category", null, "entity_category")
        private val LINK_COLUMNS = listOf("event_code", "session_id", "session_category_id", "entity_id", "entity_category_id")

        /** Each link column with the id of the linked object of its type, or '' when none is linked. */
        private fun linkColumns(linkedObjects: List<LinkedObject>): Map<String, String> =
            LINK_COLUMNS.mapIndexed { i, column ->
                val type = LINK_TYPES[i]
                column to (linkedObjects.firstOrNull { if (type == null) it.type !in LINK_TYPES else it.type == type }?.id ?: "")
            }.toMap()
    }
}
