package recommendations

import es.Completable

interface RecommendationHider {
    /**
     * Completes once the repository has accepted the hidden list.
     */
    fun hideRecommendations(recommendations: List<RecommendationDTO>): Completable
}
