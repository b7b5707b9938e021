/*
 * Sends positive or negative feedback on a recommendation by looking up the API registered for its
 * source. That API then creates a task from the recommendation's fields and the positive flag. A
 * null or unregistered source gives a failing Completable instead of a task.
 */
package recommendations

import app.recommendation2.ApiRegistry
import app.recommendation2.DefaultApiRecommendation
import app.recommendation2.RecommendationFetchException
import io.reactivex.Completable

open class ApiFeedbackSender(
    protected val apiRegistry: ApiRegistry
) : RecommendationFeedbackSender {

    override fun sendFeedback(
        source: String?,
        recommendation: RecommendationDTO,
        positive: Boolean
    ): Completable {
        // A null source skips the registry lookup altogether, so the result is the same as an
        // unknown source.
        val api = source?.let(apiRegistry::findApi)
        return if (api != null) {
            api.createTask(
                DefaultApiRecommendation(
                    recommendation.objectId,
                    recommendation.objectType.toDataType(),
                    recommendation.recommendationType,
                    recommendation.recommendationPhrase,
                    recommendation.recommendationIds
                ),
                positive
            )
        } else {
            Completable.error(RecommendationFetchException(null))
        }
    }
}
