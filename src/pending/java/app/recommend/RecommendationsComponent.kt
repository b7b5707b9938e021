package app.recommend

import app.modules.BaseComponent
import app.recommendation2.ApiRegistry
import app.recommend.matches.MatchesRepository
import app.recommend.usecase.FeedbackSender
import recommendations.FilteredRecommendationsProvider
import recommendations.LoginSyncUseCase
import recommendations.RecommendationHider

/**
 * Builds the recommendation collaborators; create methods return new instances on each call.
 */
interface RecommendationsComponent : BaseComponent {
    fun createRecommendationsController(): FilteredRecommendationsProvider
    val matchesRepository: MatchesRepository
    val preferenceStore: ApiRegistry
    fun createMatchSchedule(): LoginSyncUseCase
    fun createUserStore(): FeedbackSender
    fun createMatchesFilter(): RecommendationHider
    fun createRecommendationsConfig(): ScheduleRecommendConfig
}
