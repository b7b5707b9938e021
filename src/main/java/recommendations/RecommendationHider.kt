/*
 * Contract for hiding a whole list of recommendations as one Completable.
 */
package recommendations

import io.reactivex.Completable

interface RecommendationHider {
    fun hideRecommendations(recommendations: List<RecommendationDTO>): Completable
}
