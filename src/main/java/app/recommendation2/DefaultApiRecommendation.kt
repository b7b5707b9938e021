/*
 * A plain data holder for ApiRecommendation; as a data class it gets value equality, copy and
 * toString from its five fields.
 */
package app.recommendation2

import recommendation.data.RecommendationObjectType

data class DefaultApiRecommendation(
  override val objectId: String,
  override val objectType: RecommendationObjectType,
  override val recommendationType: String,
  override val recommendationPhrase: String?,
  override val recommendationSerials: Collection<String>?,
) : ApiRecommendation
