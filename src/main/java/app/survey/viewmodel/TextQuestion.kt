/*
 * A survey question answered with free text, held in a TextAnswer.
 */
package app.survey.viewmodel

internal data class TextQuestion(
    override val id: String,
    val title: String,
    val answer: TextAnswer,
) : SurveyQuestion<String, TextAnswer>
