/*
 * Holds one recommended object, its object type, the recommendation kind and phrase, and the ids
 * listed with it.
 */
package recommendation.data

data class Recommendation(val objectId: String,
                          val objectType: RecommendationObjectType,
                          val recommendationType: String,
                          val recommendationPhrase: String?,
                          val recommendationIds: List<String>)
