/*
 * Carries a rating answer whose own value is a nullable Int, typed as SurveyAnswer<Int>.
 */
package app.survey.viewmodel

internal data class RatingQuestionAnswerViewModel(
    override val surveyId: String,
    override val linkedObjects: List<LinkedObjectViewModel>,
    override val surveyItemId: String,
    override val answerId: String?,
    val value: Int?,
): SurveyAnswer<Int>
