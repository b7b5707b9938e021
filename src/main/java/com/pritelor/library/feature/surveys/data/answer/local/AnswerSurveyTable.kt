/*
 * Declares the table that records, for a single answer set, whether it was submitted. submitted is
 * an INTEGER flag defaulting to 0. Deleting the answer set cascades to its row.
 */
package com.pritelor.library.feature.surveys.data.answer.local

import app.engagement.TableSchema
import app.rx.flattenNewlines

object AnswerSurveyTable : TableSchema {

    /**
     * These names are table-qualified, for example "answer_survey.submitted", so they suit joins.
     * The CREATE statement spells the bare names itself.
     */
    val columns = arrayOf(
        "${tableName()}.id",
        "${tableName()}.answer_set_id",
        "${tableName()}.submitted"
    )

    /**
     * The UNIQUE on answer_set_id allows at most one row per answer set.
     */
    private val createStatement = flattenNewlines(
        """
        CREATE TABLE "${tableName()}" (
        "id" INTEGER PRIMARY KEY AUTOINCREMENT UNIQUE NOT NULL,
        "answer_set_id" INTEGER REFERENCES "answer_set"("id") ON DELETE CASCADE NOT NULL UNIQUE,
        "submitted" INTEGER DEFAULT 0 NOT NULL
        );"""
    )

    override fun tableName(): String = "answer_survey"

    override fun version(): Int = 0

    override fun createSql(): String = createStatement

    override fun upgradeSql(oldVersion: Int): List<String>? {
        return null
    }

}
