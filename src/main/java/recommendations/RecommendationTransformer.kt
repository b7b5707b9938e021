/*
 * Maps recommendations between the data layer and DTOs one field at a time, keeping the list size
 * and order. Only the object type needs converting, which the mapping extensions do. Id,
 * recommendation type, phrase and recommendation ids pass through as they are. Both methods are
 * open, so either direction can be overridden.
 */
package recommendations

import recommendation.data.Recommendation

open class RecommendationTransformer {
    open fun toDomain(recommendations: List<Recommendation>): List<RecommendationDTO> =
        recommendations.map {
            RecommendationDTO(
                it.objectId,
                it.objectType.toObjectType(),
                it.recommendationType,
                it.recommendationPhrase,
                it.recommendationIds
            )
        }

    open fun toDto(recommendations: List<RecommendationDTO>): List<Recommendation> =
        recommendations.map {
            Recommendation(
                it.objectId,
                it.objectType.toDataType(),
                it.recommendationType,
                it.recommendationPhrase,
                it.recommendationIds
            )
        }
}
