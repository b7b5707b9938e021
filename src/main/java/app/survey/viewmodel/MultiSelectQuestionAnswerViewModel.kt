/*
 * Carries a multi-select answer whose own value is a nullable list of strings, beside the shared
 * SurveyAnswer identifiers.
 */
package app.survey.viewmodel

internal data class MultiSelectQuestionAnswerViewModel(
    override val surveyId: String,
    override val linkedObjects: List<LinkedObjectViewModel>,
    override val surveyItemId: String,
    override val answerId: String?,
    val value: List<String>?,
): SurveyAnswer<List<String>>
