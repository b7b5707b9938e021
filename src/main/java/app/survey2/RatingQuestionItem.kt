/*
 * Holds a rating question: a min and a max value, each with its own text, plus an optional default
 * and increment.
 */
package app.survey2

data class RatingQuestionItem(
    override val id: String,
    override val title: String,
    override val externalId: String?,
    override val active: Boolean,
    val minValue: Int,
    val minText: String,
    val maxValue: Int,
    val maxText: String,
    val default: Int?,
    val increment: Int?
) : QuestionItem
