/*
 * Builds extra data for a list of session ids by combining two sources: per-id recommendations
 * from an optional fetcher, and sessions found by searching a fixed phrase. Recommendation entries
 * are tagged "recommendation" and featured sessions are tagged "featured". The two streams are
 * zipped, so emissions pair up in order and the output stops when either source completes.
 */
package app.recommendations

import app.schedule4.SessionSearchSource
import app.sessions.SessionItemFetcher
import app.sessions.SessionLoader
import com.pritelor.core.model.ObjectIdentifier
import io.reactivex.Observable
import schedule.model.FeaturedSession
import schedule2.ExtraData
import schedule2.ScheduleRecommendation

class SessionRecommendations(
    private val recommendationSource: SessionItemFetcher?,
    private val featuredSessionsUseCase: SessionSearchSource
) : SessionLoader {

    override fun loadSessions(ids: List<ObjectIdentifier>): Observable<List<ExtraData>> {
        // When no fetcher is present, a single empty list stands in, so the zip still emits once
        // the featured search emits.
        val recommendations: Observable<List<ExtraData>> = recommendationSource?.loadItems(ids)
            ?.map { recommendations -> matchRecommendations(ids, recommendations) }
            ?: Observable.just(listOf())
        // In the zipped result, recommendation entries come before featured entries.
        return recommendations
            .zipWith(
                featuredSessionsUseCase.loadSessions("featured_phrase").map(::toFeaturedItems),
                ::mergeLists
            )
    }

    companion object {
        /**
         * Keeps the order and length of ids. For example, ids [a, b] with a recommendation only
         * for b give [(a, null), (b, rec)]. A repeated id gets the same first matching
         * recommendation each time.
         */
        private fun matchRecommendations(ids: List<ObjectIdentifier>, recommendations: List<ScheduleRecommendation>) : List<ExtraData> {
            return ids.map { id ->
                ExtraData(id, "recommendation", recommendations.find { it.objectIdentifier == id })
            }
        }

        private fun toFeaturedItems(sessions: List<FeaturedSession>) : List<ExtraData> {
            return sessions.map { ExtraData(it.objectIdentifier, "featured", it) }
        }

        private fun mergeLists(recommended : List<ExtraData>, featured: List<ExtraData>) : List<ExtraData> {
            return recommended + featured
        }
    }
}
