/*
 * A true/false question with listed options, answered with a single nullable string.
 */
package app.survey4

import survey.answer.AnswerDto

data class TrueFalseQuestionItemDTO(
    override val id: String,
    override val title: String,
    val options: List<SurveyItemOptionDTO>,
    override val answer: AnswerDto<String?>
) : SurveyItem<String?>
