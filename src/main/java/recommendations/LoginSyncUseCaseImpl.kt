/*
 * Checks login once through the given interactor, and if logged out it completes without fetching.
 * If logged in, it starts a remote fetch for each suggested-session entry in the config, all at
 * once. Each fetch asks for its entry's source with a single object type built from that entry's
 * type and subtype.
 */
package recommendations

import app.recommend.ScheduleRecommendConfig
import io.reactivex.Completable
import recommendation.data.RecommendationObjectType
import recommendation.data.RecommendationSource

class LoginSyncUseCaseImpl(
    private val config: ScheduleRecommendConfig,
    private val repository: RecommendationSource,
) : LoginSyncUseCase {

    // Once the user is logged in, fetches the remote recommendations of every configured source.
    override fun syncAfterLogin(loginInteractor: LoginInteractor): Completable =
        loginInteractor.observeLoggedIn()
            .filter { it }
            .flatMapCompletable {
                // Merge runs all fetches together and completes when every one has finished. One
                // failure fails the whole result, and a null or empty list completes at once.
                Completable.merge(config.suggestedSessions.orEmpty().map {
                    Completable.fromObservable(
                        repository.getRemoteRecommendations(
                            it.source,
                            listOf(RecommendationObjectType(it.type, it.subtype))
                        )
                    )
                })
            }
}
