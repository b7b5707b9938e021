/*
 * Contract for loading, combining and hiding recommendations and for resolving session ids to
 * object identifiers. RecommendationRepository implements it over a local store and a remote API.
 */
package recommendation.data

import com.pritelor.core.model.ObjectIdentifier
import io.reactivex.Completable
import io.reactivex.Observable

interface RecommendationSource {
    
    fun getRecommendations(recommendationType: String?, objectTypes: List<RecommendationObjectType>): Observable<List<Recommendation>>
    
    /**
     * When called without arguments, ids defaults to an empty list.
     */
    fun getSessionObjects(ids: List<String> = emptyList()): Observable<Map<String, ObjectIdentifier>>
    
    fun hideRecommendations(recommendations: List<Recommendation>): Completable
    
    fun getLocalRecommendations(recommendationType: String?, objectTypes: List<RecommendationObjectType>): Observable<List<Recommendation>>
    
    fun getRemoteRecommendations(recommendationType: String?, objectTypes: List<RecommendationObjectType>): Observable<List<Recommendation>>
}
