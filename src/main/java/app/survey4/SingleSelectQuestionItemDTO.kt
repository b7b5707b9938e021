/*
 * A survey item with a list of options, answered with a single nullable string.
 */
package app.survey4

import survey.answer.AnswerDto

data class SingleSelectQuestionItemDTO(
    override val id: String,
    override val title: String,
    val options: List<SurveyItemOptionDTO>,
    override val answer: AnswerDto<String?>
) : SurveyItem<String?>
