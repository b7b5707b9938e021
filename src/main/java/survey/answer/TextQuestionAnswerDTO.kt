/*
 * Text answer holding a nullable string, mapped to StringAnswer and rejected when the value is
 * null.
 */
package survey.answer

import app.survey4.LinkedObjectDTO

data class TextQuestionAnswerDTO(
    override val surveyId: String,
    override val linkedObjects: List<LinkedObjectDTO>,
    override val surveyItemId: String,
    override val answerId: String?,
    override val value: String?
) : AnswerDto<String?>
