/*
 * Declares reactive access to stored recommendations. It covers reading them by source and object
 * types, mapping event ids to session identifiers, and replacing the rows stored for a source with
 * a new set.
 */
package app.recommendation.store

import com.pritelor.core.model.ObjectIdentifier
import io.reactivex.Observable
import recommendation.data.Recommendation
import recommendation.data.RecommendationObjectType

public interface RecommendationRepository {
    public fun getRecommendations(source: String?, objectTypes: List<RecommendationObjectType>): Observable<Recommendation>
    public fun getSessionsByIds(ids: List<String>): Observable<Map<String, ObjectIdentifier>>
    public fun replaceRecommendations(source: String, objectTypes: List<RecommendationObjectType>, recommendations: Observable<Recommendation>): Observable<Recommendation>
}
