package recommendations

import es.Observable

interface RecommendationsUseCase {
    /**
     * Emits whole lists; each emission replaces the previous result.
     */
    fun getRecommendations(request: RecommendationRequest): Observable<List<RecommendationDTO>>
}
