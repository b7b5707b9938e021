/*
 * Converts survey data between model objects and SQLite rows. The ...ToValues functions build
 * ContentValues for writes, and the cursorTo... functions rebuild objects from query rows.
 * Booleans are stored as integers and converted back on read. Links and survey items take their
 * column names from table objects, while surveys use literal names. The repository writes with the
 * ContentValues builders and reads with the cursor functions, which depend on the columns its
 * queries select.
 */
package app.survey.store

import android.content.ContentValues
import android.database.Cursor
import app.rx.booleanToInt
import app.rx.intToBoolean
import app.survey2.RawSurveyItem
import app.survey2.Survey
import app.survey2.SurveyItem
import app.survey2.Link
import com.pritelor.library.feature.surveys.data.survey.local.LinkTable
import com.pritelor.library.feature.surveys.data.survey.local.SurveyItemTable

/**
 * Every Link field is written, including id, so a replace on an existing id overwrites that whole
 * row.
 */
fun Link.linkToValues(): ContentValues {
    val values = ContentValues()
    LinkTable.run {
        values.put(idColumn, id)
        values.put(surveyIdColumn, surveyId)
        values.put(activeColumn, active.booleanToInt())
        values.put(objectIdColumn, objectId)
        values.put(objectTypeColumn, objectType)
    }
    return values
}

/**
 * The position column holds the item's index within its survey, as assigned when the repository
 * builds these values, and survey item queries sort by it.
 */
fun RawSurveyItem.surveyItemToValues(): ContentValues {
    val values = ContentValues()
    SurveyItemTable.run {
        values.put(idColumn, id)
        values.put(titleColumn, title)
        values.put(typeColumn, type)
        values.put(questionTypeColumn, questionType)
        values.put(activeColumn, active.booleanToInt())
        values.put(positionColumn, position)
        values.put(externalIdColumn, externalId)
        values.put(surveyIdColumn, surveyId)
        values.put(optionsColumn, options)
        values.put(parametersColumn, parameters)
    }
    return values
}

/**
 * These literal column names must stay equal to the survey table's schema, since nothing here ties
 * them to SurveyTable.
 */
fun Survey.surveyToValues(): ContentValues {
    val values = ContentValues()
    values.put("id", id)
    values.put("title", title)
    values.put("active", active.booleanToInt())
    values.put("external_id", externalId)
    values.put("version", version)
    values.put("type", type)
    values.put("link_type", linkType)
    values.put("link_parent", linkParent)
    values.put("visible", visible.booleanToInt())
    return values
}

/**
 * Reads by position 0–8, so it relies on the query selecting SurveyTable.columns in this
 * exact order. Surveys missing from surveyItemsLookup get an empty item list.
 */
fun Cursor.cursorToSurvey(surveyItemsLookup: Map<String, List<SurveyItem>>): Survey {
    val id = getString(0)
    val title = getString(1)
    val active = getInt(2).intToBoolean()
    val externalId = getString(3)
    val version = getString(4)
    val type = getString(5)
    val linkType = getString(6)
    val linkParent = getString(7)
    val visible = getInt(8).intToBoolean()
    val items = surveyItemsLookup[id] ?: listOf()

    return Survey(
        id,
        title,
        active,
        externalId,
        version,
        type,
        linkType,
        linkParent,
        visible,
        items
    )
}

/**
 * Reads by the table's index properties, so the cursor must come from a query selecting
 * SurveyItemTable.columns.
 */
fun Cursor.cursorToSurveyItem(): RawSurveyItem = SurveyItemTable.run {
    val id = getString(idIndex)
    val title = getString(titleIndex)
    val type = getString(typeIndex)
    val questionType = getString(questionTypeIndex)
    val active = getInt(activeIndex).intToBoolean()
    // Position is read as an int, matching the int that surveyItemToValues writes.
    val position = getInt(positionIndex)
    val externalId = getString(externalIdIndex)
    val surveyId = getString(surveyIdIndex)
    val options = getString(optionsIndex)
    val parameters = getString(parametersIndex)

    RawSurveyItem(
        id,
        title,
        type,
        questionType,
        active,
        position,
        externalId,
        surveyId,
        options,
        parameters
    )
}
