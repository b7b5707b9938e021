/*
 * Holds a survey's metadata, link settings and visibility together with its full list of items.
 */
package app.survey2

data class Survey(
    val id: String,
    val title: String,
    val active: Boolean,
    val externalId: String?,
    val version: String?,
    val type: String,
    val linkType: String,
    val linkParent: String?,
    val visible: Boolean,
    val items: List<SurveyItem>
)
