/*
 * Contract for a stream of recommendation lists, as DTOs, for a request.
 */
package recommendations

import io.reactivex.Observable

interface RecommendationsUseCase {
    fun getRecommendations(request: RecommendationRequest): Observable<List<RecommendationDTO>>
}
