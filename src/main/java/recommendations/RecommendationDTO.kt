/*
 * Domain copy of a data-layer recommendation, with fields in its constructor order.
 */
package recommendations

data class RecommendationDTO(
    val objectId: String,
    val objectType: ObjectTypeDTO,
    val recommendationType: String,
    val recommendationPhrase: String?,
    val recommendationIds: List<String>
)
