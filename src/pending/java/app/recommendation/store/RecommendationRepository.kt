package app.recommendation.store

import com.pritelor.core.model.ObjectIdentifier
import es.r_2
import recommendation.data.Recommendation
import recommendation.data.RecommendationObjectType

/**
 * Completion without items means the backing database was unavailable or a SQLite error was
 * logged.
 */
public interface RecommendationRepository {
    public fun getRecommendations(source: String?, objectTypes: List<RecommendationObjectType>): r_2<Recommendation>
    public fun getSessionsByIds(ids: List<String>): r_2<Map<String, ObjectIdentifier>>
    /**
     * Returns the stored recommendations once they replace the earlier rows for this source and
     * these types.
     */
    public fun replaceRecommendations(source: String, objectTypes: List<RecommendationObjectType>, recommendations: r_2<Recommendation>): r_2<Recommendation>
}
