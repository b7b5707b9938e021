/*
 * A true/false survey question offered as options, with its current answer.
 */
package app.survey.viewmodel

internal data class TrueFalseQuestion(
    override val id: String,
    val title: String,
    val options: List<SurveyItemOptionViewModel>,
    val answer: TrueFalseAnswer,
) : SurveyQuestion<String, TrueFalseAnswer>
