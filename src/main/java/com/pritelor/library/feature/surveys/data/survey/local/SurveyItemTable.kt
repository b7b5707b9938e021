/*
 * Declares the survey item table. Each column name has a matching index constant giving its
 * position in the columns array; for example surveyIdIndex 7 is columns[7], "survey_id". The
 * CREATE statement interpolates the same name constants, so a rename updates the schema and
 * AnswerTable's foreign key together. Items cascade away with their survey. Version 0 and a null
 * upgrade list supply no migration steps.
 */
package com.pritelor.library.feature.surveys.data.survey.local

import app.engagement.TableSchema
import app.rx.flattenNewlines

object SurveyItemTable : TableSchema {

    val tableName = "survey_item"
    /**
     * Each index must equal its name's position in columns below. Reordering the array without
     * updating these makes index-based reads pick the wrong column.
     */
    val idIndex = 0
    val idColumn = "id"
    val titleIndex = 1
    val titleColumn = "title"
    val typeColumn = "type"
    val typeIndex = 2
    val questionTypeColumn = "question_type"
    val questionTypeIndex = 3
    val activeColumn = "active"
    val activeIndex = 4
    val positionColumn = "position"
    val positionIndex = 5
    val externalIdColumn = "external_id"
    val externalIdIndex = 6
    val surveyIdColumn = "survey_id"
    val surveyIdIndex = 7
    val optionsColumn = "options"
    val optionsIndex = 8
    val parametersColumn = "parameters"
    val parametersIndex = 9

    val columns = arrayOf(
        idColumn,
        titleColumn,
        typeColumn,
        questionTypeColumn,
        activeColumn,
        positionColumn,
        externalIdColumn,
        surveyIdColumn,
        optionsColumn,
        parametersColumn
    )

    /**
     * The name vals are declared above this initializer, so they are set by the time the string is
     * built.
     */
    private val createStatement = flattenNewlines(
        """
        CREATE TABLE "$tableName" (
        "$idColumn" TEXT PRIMARY KEY NOT NULL UNIQUE,
        "$titleColumn" TEXT NOT NULL,
        "$typeColumn" TEXT NOT NULL,
        "$questionTypeColumn" TEXT DEFAULT NULL,
        "$activeColumn" INTEGER NOT NULL,
        "$positionColumn" INTEGER NOT NULL,
        "$externalIdColumn" TEXT DEFAULT NULL,
        "$surveyIdColumn" TEXT REFERENCES "survey"("id") ON DELETE CASCADE NOT NULL,
        "$optionsColumn" TEXT DEFAULT NULL,
        "$parametersColumn" TEXT DEFAULT NULL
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
