/*
 * Shared shape of a survey answer DTO, generic in the type of its value.
 */
package survey.answer

import app.survey4.LinkedObjectDTO

interface AnswerDto<T> {
    val surveyId: String
    val answerId: String?
    val linkedObjects: List<LinkedObjectDTO>
    val value: T
    val surveyItemId: String
}
