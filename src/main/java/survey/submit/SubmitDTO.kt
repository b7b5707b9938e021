/*
 * Carries a survey id, its linked objects and the submitted flag.
 */
package survey.submit

import app.survey4.LinkedObjectDTO

data class SubmitDTO(
    val surveyId: String,
    val linkedObjects: List<LinkedObjectDTO>,
    val submitted: Boolean
)
