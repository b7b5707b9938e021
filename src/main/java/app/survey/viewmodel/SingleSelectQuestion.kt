/*
 * A single-choice survey question with its options and the answer view model holding the choice.
 */
package app.survey.viewmodel

internal data class SingleSelectQuestion(
    override val id: String,
    val title: String,
    val options: List<SurveyItemOptionViewModel>,
    val answer: SingleSelectQuestionAnswerViewModel,
) : SurveyQuestion<String, SingleSelectQuestionAnswerViewModel>
