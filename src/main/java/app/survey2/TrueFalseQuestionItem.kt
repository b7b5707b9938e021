package app.survey2

/**
 * A boolean (true/false) question.
 */
data class TrueFalseQuestionItem(
    override val id: String,
    override val title: String,
    val externalId: String?,
    val active: Boolean,
    val options: List<SurveyItemOption>
) : QuestionItem
