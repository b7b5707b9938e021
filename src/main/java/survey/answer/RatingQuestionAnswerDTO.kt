/*
 * Rating answer holding a nullable Int, mapped to NumberAnswer and rejected when the value is
 * null.
 */
package survey.answer

import app.survey4.LinkedObjectDTO

data class RatingQuestionAnswerDTO(
    override val surveyId: String,
    override val linkedObjects: List<LinkedObjectDTO>,
    override val surveyItemId: String,
    override val answerId: String?,
    override val value: Int?
) : AnswerDto<Int?>
