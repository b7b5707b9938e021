/*
 * Holds a question item's id, title, optional external id, active flag and option list.
 */
package app.survey2

data class MultiSelectQuestionItem(
    override val id: String,
    override val title: String,
    override val externalId: String?,
    override val active: Boolean,
    val options: List<SurveyItemOption>
): QuestionItem
