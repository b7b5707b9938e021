/*
 * Hides recommendations by turning the DTOs back into data-layer recommendations and passing the
 * list to the repository. The defer means the conversion and the repository call run only when the
 * returned Completable is subscribed.
 */
package recommendations

import io.reactivex.Completable
import io.reactivex.Observable
import recommendation.data.RecommendationSource

class HideRecommendationsUseCaseImpl(
    private val recommendationsRepository: RecommendationSource,
    private val transformer: RecommendationTransformer,
) : RecommendationHider {

    override fun hideRecommendations(recommendations: List<RecommendationDTO>): Completable =
        Observable.defer { Observable.just(recommendations) }
            .map(transformer::toDto)
            .flatMapCompletable(recommendationsRepository::hideRecommendations)
}
