/*
 * The read-only shape of one recommendation: target object type and id, kind, and optional serials
 * and phrase.
 */
package app.recommendation2

import recommendation.data.RecommendationObjectType

interface ApiRecommendation {
  val recommendationType: String
  val objectType: RecommendationObjectType
  val objectId: String
  val recommendationSerials: Collection<String>?
  val recommendationPhrase: String?
}
