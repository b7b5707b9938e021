/*
 * Builds a SubmitDTO from a survey id and linked objects, taking the submitted flag from the
 * answer (false when the answer is null).
 */
package survey.submit

import app.survey.SurveyAnswer
import app.survey4.LinkedObjectDTO

open class SubmitDTOTransformer {
    open fun createSubmitDTO(
        surveyId: String,
        linkedObjects: List<LinkedObjectDTO>,
        surveyAnswer: SurveyAnswer?
    ) = SubmitDTO(
        surveyId = surveyId,
        linkedObjects = linkedObjects,
        submitted = surveyAnswer?.submitted ?: false
    )
}
