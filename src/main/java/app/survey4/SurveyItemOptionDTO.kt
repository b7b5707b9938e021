/*
 * Holds one selectable survey option; externalId may be absent.
 */
package app.survey4

data class SurveyItemOptionDTO(
    val id: String,
    val text: String,
    val externalId: String?
)
