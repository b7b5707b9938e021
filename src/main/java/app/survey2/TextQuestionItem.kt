package app.survey2

/**
 * Basic text question.
 */
data class TextQuestionItem(
    override val id: String,
    override val title: String,
    override val externalId: String?,
    override val active: Boolean
) : QuestionItem
