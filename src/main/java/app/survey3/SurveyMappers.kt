/*
 * Converts sync response objects into the app's survey, question and link models, setting each
 * active flag to the negation of isDeleted. Questions take their list index as position. Their
 * options and parameters are stored as JSON strings through one shared Gson instance.
 */
package app.survey3

import app.survey2.RawSurveyItem
import app.survey2.Survey
import app.survey2.SurveyItemMapper
import app.survey2.Link
import com.google.gson.Gson

private val gson = Gson()

fun SurveysSyncResponse.Data.Survey.Link.toLink(surveyId: String) =
    Link(
        id = id,
        surveyId = surveyId,
        active = !isDeleted,
        objectId = objectId,
        objectType = objectType
    )

fun SurveysSyncResponse.Data.Survey.Item.toQuestion(index: Int, surveyId: String) =
    RawSurveyItem(
        id = id,
        title = text,
        type = type,
        questionType = questionType,
        active = !isDeleted, // CRITICAL: isDeleted is reversed from active
        position = index,
        externalId = externalId,
        surveyId = surveyId,
        options = gson.toJson(options),
        parameters = gson.toJson(parameters)
    )

fun SurveysSyncResponse.Data.Survey.toSurvey(
    version: String?,
    surveyItemTransformer: SurveyItemMapper
): Survey {
    val id = id
    // Position follows response order, so the third item gets position 2.
    val items = items.mapIndexed { index, requestItem ->
            requestItem.toQuestion(index, id)
    }
    return Survey(
        id = id,
        title = name,
        active = !isDeleted, // CRITICAL: isDeleted is reversed from active
        externalId = externalId,
        version = version,
        type = type,
        linkType = linkType,
        linkParent = linkParent,
        visible = isVisible,
        items = items.mapNotNull { surveyItemTransformer.toSurveyItem(it) }.toList()
    )
}
