/*
 * A free-text answer tied to its survey, linked objects and item; the text may be null.
 */
package app.survey.viewmodel

internal data class TextAnswer(
    override val surveyId: String,
    override val linkedObjects: List<LinkedObjectViewModel>,
    override val surveyItemId: String,
    override val answerId: String?,
    val value: String?,
): SurveyAnswer<String>
