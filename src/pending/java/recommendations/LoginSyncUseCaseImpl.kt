package recommendations

import app.recommend.ScheduleRecommendConfig
import es.Completable
import recommendation.data.RecommendationObjectType
import recommendation.data.RecommendationSource

class LoginSyncUseCaseImpl(
    private val config: ScheduleRecommendConfig,
    private val repository: RecommendationSource,
) : LoginSyncUseCase {

    // Once the user is logged in, fetches the remote recommendations of every configured source.
    override fun syncAfterLogin(loginInteractor: LoginInteractor): Completable =
        loginInteractor.observeLoggedIn()
            .P { it }
            .Y {
                // Each configured source is fetched and merged; an empty configuration completes
                // immediately.
                Completable.k(config.suggestedSessions.map {
                    // Only completion or failure of each fetch matters; fetched values are
                    // discarded here.
                    Completable.j(
                        repository.getRemoteRecommendations(
                            it.source,
                            listOf(RecommendationObjectType(it.type, it.subtype))
                        )
                    )
                })
            }
}
