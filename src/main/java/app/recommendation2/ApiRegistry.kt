/*
 * The contract for a registry that maps source names to filter sources and fetches recommendations
 * through them as an RxJava Maybe.
 */
package app.recommendation2

import io.reactivex.Maybe
import recommendation.data.RecommendationObjectType

interface ApiRegistry {
  fun fetchRecommendations(
    source: String, types: List<RecommendationObjectType>?
  ): Maybe<List<ApiRecommendation>>

  fun findApi(source: String): FilterSource<*>?
  fun registerApi(source: String, api: FilterSource<*>)
}
