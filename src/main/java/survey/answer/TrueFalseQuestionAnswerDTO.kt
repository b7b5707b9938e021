/*
 * True/false answer whose value is a nullable string, mapped to StringAnswer and rejected when
 * null.
 */
package survey.answer

import app.survey4.LinkedObjectDTO

data class TrueFalseQuestionAnswerDTO(
    override val surveyId: String,
    override val linkedObjects: List<LinkedObjectDTO>,
    override val surveyItemId: String,
    override val answerId: String?,
    override val value: String?
) : AnswerDto<String?>
