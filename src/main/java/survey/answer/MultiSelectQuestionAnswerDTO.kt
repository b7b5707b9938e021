/*
 * Multi-select answer whose value is a nullable list of strings, mapped to ArrayAnswer and
 * rejected when null.
 */
package survey.answer

import app.survey4.LinkedObjectDTO

data class MultiSelectQuestionAnswerDTO(
    override val surveyId: String,
    override val linkedObjects: List<LinkedObjectDTO>,
    override val surveyItemId: String,
    override val answerId: String?,
    override val value: List<String>?
) : AnswerDto<List<String>?>
