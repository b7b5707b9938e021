/*
 * A survey item with a list of options, answered with a nullable list of strings.
 */
package app.survey4

import survey.answer.AnswerDto

data class MultiSelectQuestionItemDTO(
    override val id: String,
    override val title: String,
    val options: List<SurveyItemOptionDTO>,
    override val answer: AnswerDto<List<String>?>
) : SurveyItem<List<String>?>
