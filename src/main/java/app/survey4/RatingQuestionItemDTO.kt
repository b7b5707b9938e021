/*
 * A rating question bounded by minValue and maxValue, each with a label, plus an optional default
 * and increment; its answer is a nullable Int.
 */
package app.survey4

import survey.answer.AnswerDto

data class RatingQuestionItemDTO(
    override val id: String,
    override val title: String,
    override val answer: AnswerDto<Int?>,
    val minValue: Int,
    val minText: String,
    val maxValue: Int,
    val maxText: String,
    val default: Int?,
    val increment: Int?
) : SurveyItem<Int?>
