package app.survey2

/**
 * A boolean (true/false) question.
 */
data class TrueFalseQuestionItem(
    override val id: String,
    override val title: String,
    override val externalId: String?,
    override val active: Boolean,
    val options: List<SurveyItemOption>
) : QuestionItem
