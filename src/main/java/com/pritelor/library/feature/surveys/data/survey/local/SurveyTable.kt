/*
 * Declares the survey table, the parent the answer set, link and survey item tables reference with
 * cascade delete. It stores the title, active and visible flags, an optional external id, version,
 * type and link details.
 */
package com.pritelor.library.feature.surveys.data.survey.local

import app.engagement.TableSchema
import app.rx.flattenNewlines

object SurveyTable : TableSchema {

    /**
     * Qualified as "survey.id" and so on for joins. Calling tableName(), a literal-returning
     * function, works here regardless of declaration order.
     */
    val columns = arrayOf(
        "${tableName()}.id",
        "${tableName()}.title",
        "${tableName()}.active",
        "${tableName()}.external_id",
        "${tableName()}.version",
        "${tableName()}.type",
        "${tableName()}.link_type",
        "${tableName()}.link_parent",
        "${tableName()}.visible"
    )

    /**
     * This statement quotes identifiers with single quotes, unlike the double quotes the other
     * tables use.
     */
    private val createStatement = flattenNewlines(
        """
        CREATE TABLE '${tableName()}' (
        'id' TEXT PRIMARY KEY NOT NULL UNIQUE,
        'title' TEXT NOT NULL,
        'active' INTEGER NOT NULL,
        'external_id' TEXT DEFAULT NULL,
        'version' TEXT NOT NULL,
        'type' TEXT NOT NULL,
        'link_type' TEXT NOT NULL,
        'link_parent' TEXT DEFAULT NULL,
        'visible' INTEGER NOT NULL
        );
        """
    )

    override fun tableName(): String = "survey"

    override fun version(): Int = 0

    override fun createSql(): String = createStatement

    override fun upgradeSql(oldVersion: Int): List<String>? {
        return null
    }

}
