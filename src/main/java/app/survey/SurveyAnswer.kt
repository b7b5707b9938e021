/*
 * Groups a survey's answers, linked objects and submitted flag under surveyId.
 */
package app.survey

import app.common.LinkedObject

data class SurveyAnswer(
        val surveyId: String,
        val linkedObjects: List<LinkedObject>,
        val submitted: Boolean,
        val answers: List<Answer<*>>
)
