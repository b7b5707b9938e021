/*
 * Loads recommendations for a list of items and turns them into schedule recommendations.
 * loadItems asks the filtered provider for recommendations on the given ids and pairs each
 * response with the latest id mapping from the recommendation source. It then maps every
 * recommendation to a ScheduleRecommendation, resolving its object id through that mapping. An
 * error from either source is logged and ends the stream without emitting.
 */
package schedule.recommendations

import app.sessions.SessionItemFetcher
import app.util.AppLog
import com.pritelor.core.model.EntityTypes
import com.pritelor.core.model.ObjectIdentifier
import io.reactivex.Observable
import io.reactivex.rxkotlin.Observables
import recommendation.data.RecommendationSource
import recommendations.FilteredRecommendationsProvider
import recommendations.FilteredRequest
import recommendations.FilteredResponse
import recommendations.ObjectTypeDTO as ObjectTypeDto
import recommendations.Filter as RecommendationFilter
import schedule2.ScheduleRecommendation

/**
 * Default implementation of a schedule recommendations.
 */
class DefaultScheduleRecommendationsUseCase(private val recommendationsUseCase: FilteredRecommendationsProvider, private val recommendationsRepository: RecommendationSource) : SessionItemFetcher {
    /**
     * combineLatest emits only after both sources have emitted, then again whenever either one
     * emits, pairing the newest value of each.
     */
    override fun loadItems(ids: List<ObjectIdentifier>): Observable<List<ScheduleRecommendation>> {
        val objectTypes = listOf(ObjectTypeDto("e"))
        // Only the raw ids reach the request; the identifiers' types are not sent.
        val itemIds = ids.map { it.id }

        // Filter on the ids.
        val filter = RecommendationFilter(null, itemIds)

        // Combine the loaded recommendations and our mapping of guid to identifier in order
        // to create a list of schedule recommendations.
        return Observables.combineLatest(recommendationsUseCase.getFilteredRecommendations(FilteredRequest(null, objectTypes, filter, false)),
                recommendationsRepository.getSessionObjects())
                // map server response to list of schedule recommendations.
                .map { toInboxItems(it) }

                // Log errors, but swallow and turn into an empty Observable.
                .doOnError { logError(it) }
                .onErrorResumeNext(Observable.empty())
    }

    companion object {
        private fun toInboxItems(responseAndMapping: Pair<FilteredResponse, Map<String, ObjectIdentifier>>): List<ScheduleRecommendation> {
            val response = responseAndMapping.first
            val mapping = responseAndMapping.second
            val items = ArrayList<ScheduleRecommendation>(response.recommendations.size)
            for (recommendation in response.recommendations) {
                // An object id missing from the mapping still yields an item, built from the
                // session entity type and the raw id, so the output has one item per
                // recommendation in response order.
                var identifier = mapping[recommendation.objectId]
                identifier = identifier ?: ObjectIdentifier(EntityTypes.sessionType, recommendation.objectId)
                items.add(ScheduleRecommendation(identifier, recommendation.recommendationType, recommendation
                        .recommendationPhrase, recommendation.recommendationIds))
            }
            return items
        }

        private fun logError(e: Throwable) {
            // Logged at verbose level only; callers see the stream complete empty rather than the
            // error.
            AppLog.verbose("DefaultScheduleRecommendationsUseCase",
                    "Error returned from recommendations API: $e")
        }
    }
}
