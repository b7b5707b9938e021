/*
 * A true/false answer kept as an optional string, tied to its survey, linked objects and item.
 */
package app.survey.viewmodel

internal data class TrueFalseAnswer(
    override val surveyId: String,
    override val linkedObjects: List<LinkedObjectViewModel>,
    override val surveyItemId: String,
    override val answerId: String?,
    val value: String?,
): SurveyAnswer<String>
