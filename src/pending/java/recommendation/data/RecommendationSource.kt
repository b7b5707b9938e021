package recommendation.data

import com.pritelor.core.model.ObjectIdentifier
import es.b_2
import es.r_2

/**
 * Every stream here is cold and does nothing until it is subscribed.
 */
interface RecommendationSource {
    
    /**
     * Combines the local and remote results, with the local ones first.
     */
    fun getRecommendations(recommendationType: String?, objectTypes: List<RecommendationObjectType>): r_2<List<Recommendation>>
    
    /**
     * With no ids given, the store receives an empty list.
     */
    fun getSessionObjects(ids: List<String> = emptyList()): r_2<Map<String, ObjectIdentifier>>
    
    fun hideRecommendations(recommendations: List<Recommendation>): b_2
    
    fun getLocalRecommendations(recommendationType: String?, objectTypes: List<RecommendationObjectType>): r_2<List<Recommendation>>
    
    fun getRemoteRecommendations(recommendationType: String?, objectTypes: List<RecommendationObjectType>): r_2<List<Recommendation>>
}
