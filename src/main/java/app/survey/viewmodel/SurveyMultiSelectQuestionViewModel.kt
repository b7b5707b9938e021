/*
 * Binds a multi-select question's title and options to its answer, fixing SurveyQuestion's type
 * parameters.
 */
package app.survey.viewmodel

internal data class SurveyMultiSelectQuestionViewModel (
    override val id: String,
    val title: String,
    val options: List<SurveyItemOptionViewModel>,
    val answer: MultiSelectQuestionAnswerViewModel,
) : SurveyQuestion<List<String>, MultiSelectQuestionAnswerViewModel>
