/*
 * Carries a single-select answer whose own value is one nullable string, beside the shared
 * SurveyAnswer identifiers.
 */
package app.survey.viewmodel

internal data class SingleSelectQuestionAnswerViewModel(
    override val surveyId: String,
    override val linkedObjects: List<LinkedObjectViewModel>,
    override val surveyItemId: String,
    override val answerId: String?,
    val value: String?,
): SurveyAnswer<String>
