/*
 * Holds one survey item as flat fields tied to a survey by surveyId, with options and parameters
 * kept as plain nullable strings.
 */
package app.survey2

data class RawSurveyItem(
    val id: String,
    val title: String,
    val type: String,
    val questionType: String?,
    val active: Boolean,
    val position: Int,
    val externalId: String?,
    val surveyId: String,
    val options: String?,
    val parameters: String?
)
