/*
 * Loads recommendations from the remote or local repository, as the request's useRemote flag
 * chooses. Each recommendation's type is then rewritten through a configured override map, and the
 * survivors are converted to DTOs. The override map is read from the config once, when the use
 * case is built.
 */
package recommendations

import app.recommend.ScheduleRecommendConfig
import recommendation.data.Recommendation
import recommendation.data.RecommendationSource

class ConfiguredRecommendationsUseCase(
    config: ScheduleRecommendConfig,
    private val matchesRepository: RecommendationSource,
    private val transformer: RecommendationTransformer,
) : RecommendationsUseCase {

    /**
     * A null extras map acts as an empty map, and then every recommendation is dropped.
     */
    private val typeOverrides = config.extras.orEmpty()

    // Recommendations without a configured type override are dropped.
    private fun applyTypeOverrides(data: List<Recommendation>) =
        data.mapNotNull { recommendation->
            "${recommendation.objectType.type}:::${recommendation.recommendationType}"
                .let { key -> typeOverrides[key]?.let {
                    // For example, object type "session" with recommendation type "similar" gives
                    // the key "session:::similar", and the mapped value becomes the new
                    // recommendationType.
                    recommendation.copy(recommendationType = it) } } }

    override fun getRecommendations(request: RecommendationRequest) =
        (if (request.useRemote)
            matchesRepository.getRecommendations(request.source, request.objectTypes.toDataTypes())
        else
            matchesRepository.getLocalRecommendations(request.source, request.objectTypes.toDataTypes()))
            .map(::applyTypeOverrides)
            .map(transformer::toDomain)
}
