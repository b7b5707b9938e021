/*
 * Declares the SQLite table that groups answers: each row ties a survey id to an event code, a
 * session, a session category, an entity and an entity category. The schema is one flattened
 * CREATE statement. Version 0 and a null upgrade list supply no migration steps. AnswerTable and
 * AnswerSurveyTable rows point at its id with cascade delete.
 */
package com.pritelor.library.feature.surveys.data.answer.local

import app.engagement.TableSchema
import app.rx.flattenNewlines

// create a composite UNIQUE over the linked ids.
object AnswerSetTable : TableSchema {

    /**
     * The CREATE statement takes names from this array by index 0 to 6, so reordering it pairs
     * names with the wrong column definitions.
     */
    val columns = arrayOf(
        "id",
        "survey_id",
        "event_code",
        "session_id",
        "session_category_id",
        "entity_id",
        "entity_category_id"
    )

    /**
     * Built once when the object initializes. Its tableName() call is safe at that point because
     * the function returns a literal.
     */
    private val createStatement = flattenNewlines(
        """
        CREATE TABLE "${tableName()}" (
        "${columns[0]}" INTEGER PRIMARY KEY AUTOINCREMENT UNIQUE NOT NULL,
        "${columns[1]}" TEXT REFERENCES "survey"("id") ON DELETE CASCADE NOT NULL,
        "${columns[2]}" TEXT NOT NULL DEFAULT '',
        "${columns[3]}" INTEGER  NOT NULL DEFAULT '',
        "${columns[4]}" INTEGER  NOT NULL DEFAULT '',
        "${columns[5]}" INTEGER  NOT NULL DEFAULT '',
        "${columns[6]}" INTEGER NOT NULL DEFAULT '',
        CONSTRAINT answer_set_linked UNIQUE ("${columns[1]}", "${columns[2]}", "${columns[3]}", "${columns[4]}", "${columns[5]}", "${columns[6]}")
        );"""
    )

    override fun tableName(): String = "answer_set"

    override fun version(): Int = 0

    override fun createSql(): String = createStatement

    override fun upgradeSql(oldVersion: Int): List<String>? {
        return null
    }

}
