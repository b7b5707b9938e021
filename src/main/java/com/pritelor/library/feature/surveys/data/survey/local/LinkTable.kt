/*
 * Declares the table of links between a survey and some object, identified by object id and type,
 * with an active flag. Rows cascade away with their survey.
 */
package com.pritelor.library.feature.surveys.data.survey.local

import app.engagement.TableSchema
import app.rx.flattenNewlines

object LinkTable : TableSchema {

    /**
     * The CREATE statement below reads these vals through tableName() during object
     * initialization. They must stay declared above createStatement, or they are still null when
     * it is built.
     */
    val tableName = "link"
    val idColumn = "id"
    val surveyIdColumn = "survey_id"
    val activeColumn = "active"
    val objectIdColumn = "object_id"
    val objectTypeColumn = "object_type"

    private val createStatement = flattenNewlines(
        """
        CREATE TABLE "${tableName()}" (
        "${idColumn}" TEXT PRIMARY KEY NOT NULL UNIQUE,
        "${surveyIdColumn}" TEXT REFERENCES "survey"("id") ON DELETE CASCADE NOT NULL,
        "${activeColumn}" INTEGER NOT NULL,
        "${objectIdColumn}" TEXT NOT NULL,
        "${objectTypeColumn}" TEXT NOT NULL
        );
        """
    )

    override fun tableName(): String = tableName

    override fun version(): Int = 0

    override fun createSql(): String = createStatement

    override fun upgradeSql(oldVersion: Int): List<String>? {
        return null
    }

}
