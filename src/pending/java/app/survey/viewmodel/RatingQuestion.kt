package app.survey.viewmodel

/**
 * A rating on a slider from minValue to maxValue in steps of increment, starting at defaultValue.
 */
internal data class RatingQuestion(
    override val id: String,
    val title: String,
    val answer: RatingQuestionAnswerViewModel,
    val minValue: Int,
    val minText: String,
    val maxValue: Int,
    val maxText: String,
    val defaultValue: Int?,
    val increment: Int?,
) : SurveyQuestion<Int, RatingQuestionAnswerViewModel>
