/*
 * Contract for the recommendations module: a shared matches repository and API registry, plus
 * factories for the controller, the login sync, the feedback sender, the hider and the config.
 * RecommendationsAppComponent implements it.
 */
package app.recommend

import app.modules.BaseComponent
import app.recommendation2.ApiRegistry
import recommendations.FilteredRecommendationsProvider
import recommendation.data.RecommendationSource
import recommendations.LoginSyncUseCase
import recommendations.RecommendationFeedbackSender
import recommendations.RecommendationHider

interface RecommendationsComponent : BaseComponent {
    fun createRecommendationsController(): FilteredRecommendationsProvider
    val matchesRepository: RecommendationSource
    val apiRegistry: ApiRegistry
    fun createMatchSchedule(): LoginSyncUseCase
    fun createUserStore(): RecommendationFeedbackSender
    fun createMatchesFilter(): RecommendationHider
    fun createRecommendationsConfig(): ScheduleRecommendConfig
}
