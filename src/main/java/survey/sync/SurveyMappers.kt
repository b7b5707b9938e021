/*
 * Converts between domain survey answers and linked objects and the request and response shapes.
 */
package survey.sync

import app.common.LinkedObject
import app.survey.SurveyAnswer

fun LinkedObject.toLinkedObject() = AnswersSyncRequest.Survey.LinkedObject(id, type)
fun SurveyAnswer.toSurveyRequest() = AnswersSyncRequest.Survey(surveyId, linkedObjects.map {
    it.toLinkedObject()
}, answers)

fun AnswersSyncResponse.Data.Survey.Link.toLink() = LinkedObject(type, id)
fun AnswersSyncResponse.Data.Survey.toSurvey() = SurveyAnswer(id, links.map { it.toLink() }, submitted, questions)
