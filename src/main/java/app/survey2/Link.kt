package app.survey2

/**
 * Represent a mapping between a (Survey . Object) pair and an internal link representation.
 */
data class Link(
    val id: String,
    val surveyId: String,
    val active: Boolean,
    val objectId: String,
    val objectType: String
)
