/*
 * Contract for sending positive or negative feedback on one recommendation.
 */
package recommendations

import io.reactivex.Completable

interface RecommendationFeedbackSender {
    fun sendFeedback(source: String?, recommendation: RecommendationDTO, positive: Boolean): Completable
}
