/*
 * Survey item whose answer is free text that may be null.
 */
package app.survey4

import survey.answer.AnswerDto

data class TextQuestionItemDTO(
    override val id: String,
    override val title: String,
    override val answer: AnswerDto<String?>
) : SurveyItem<String?>
