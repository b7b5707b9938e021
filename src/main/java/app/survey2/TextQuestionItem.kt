package app.survey2

/**
 * Basic text question.
 */
data class TextQuestionItem(
    override val id: String,
    override val title: String,
    val externalId: String?,
    val active: Boolean
) : QuestionItem
