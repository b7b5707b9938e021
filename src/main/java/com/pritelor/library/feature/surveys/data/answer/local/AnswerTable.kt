/*
 * Declares the table holding individual answers: each row links an answer set to a survey item and
 * stores a type and an optional text value. Deleting either parent cascades to the answer.
 */
package com.pritelor.library.feature.surveys.data.answer.local

import app.engagement.TableSchema
import app.rx.flattenNewlines
import com.pritelor.library.feature.surveys.data.survey.local.SurveyItemTable

object AnswerTable : TableSchema {

    val columns = arrayOf(
        "id",
        "answer_id",
        "answer_set_id",
        "survey_item_id",
        "type",
        "value"
    )

    /**
     * The composite UNIQUE allows one answer per survey item within a set. The foreign key is
     * built from SurveyItemTable's tableName and idColumn, so renaming those changes this
     * reference too.
     */
    private val createStatement = flattenNewlines(
        """
        CREATE TABLE "${tableName()}" (
        "${columns[0]}" INTEGER PRIMARY KEY AUTOINCREMENT UNIQUE NOT NULL,
        "${columns[1]}" TEXT DEFAULT NULL,
        "${columns[2]}" INTEGER NOT NULL REFERENCES "answer_set"("id") ON DELETE CASCADE,
        "${columns[3]}" TEXT NOT NULL REFERENCES "${SurveyItemTable.tableName}"("${SurveyItemTable.idColumn}") ON DELETE CASCADE,
        "${columns[4]}" TEXT NOT NULL,
        "${columns[5]}" TEXT DEFAULT NULL,
        CONSTRAINT answer_set_survey_item UNIQUE ("${columns[2]}", "${columns[3]}")
        );"""
    )

    override fun tableName(): String = "answer"

    override fun version(): Int = 0

    override fun createSql(): String = createStatement

    override fun upgradeSql(oldVersion: Int): List<String>? {
        return null
    }

}
