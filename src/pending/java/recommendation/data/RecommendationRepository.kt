package recommendation.data

import app.ui.details.PreferenceStore
import com.pritelor.core.model.ObjectIdentifier
import es.b_2
import es.r_2
import app.recommendation2.ApiRecommendation
import app.recommendation2.ApiRegistry
import ht.a_2

class RecommendationRepository(
    private val recommendationsApiRegistry: ApiRegistry,
    private val recommendationsLocalStore: app.recommendation.store.RecommendationRepository,
    private val preference: r_2<PreferenceStore>
) : RecommendationSource {
    
    override fun getRecommendations(recommendationType: String?, objectTypes: List<RecommendationObjectType>): r_2<List<Recommendation>> {
        // Errors on either side end that side with an empty stream
        val remote = getRemoteRecommendations(recommendationType, objectTypes)
                .t0(r_2.M())
        val local = getLocalRecommendations(recommendationType, objectTypes)
                .t0(r_2.M())
        // Subscribes the remote side on the a_2.c() scheduler and starts with the local results
        return remote.N0(a_2.c())
                .F0(local)
    }
    
    override fun getSessionObjects(ids: List<String>): r_2<Map<String, ObjectIdentifier>> {
        return recommendationsLocalStore.getSessionsByIds(ids)
    }
    
    override fun hideRecommendations(recommendations: List<Recommendation>): b_2 {
        return preference.R()
                .m { preferences ->
                    saveDeletedMatches(recommendations, preferences)
                }
    }
    
    /**
     * Reads the preferences once, then queries the local store without the hidden ids.
     */
    override fun getLocalRecommendations(recommendationType: String?, objectTypes: List<RecommendationObjectType>): r_2<List<Recommendation>> {
        return preference.R()
                .J()
                .i0 { getDeletedMatches(it) }
                .T { hiddenMatches -> queryRecommendations(recommendationType, objectTypes, hiddenMatches) }
    }
    
    /**
     * Reads the preferences once, then fetches remotely, filtering out the hidden ids.
     */
    override fun getRemoteRecommendations(recommendationType: String?, objectTypes: List<RecommendationObjectType>): r_2<List<Recommendation>> {
        return preference.R()
                .J()
                .i0 { getHiddenMatches(it) }
                .T { hiddenMatches -> fetchRemoteRecommendations(recommendationType, objectTypes, hiddenMatches) }
    }
    
    private fun <T> toObservableList(listObservable: r_2<T>): r_2<List<T>> {
        return listObservable.Z0()
                .y()
    }
    
    /**
     * Falls back to an empty set when nothing has been hidden yet.
     */
    private fun getDeletedMatches(preference: PreferenceStore): Set<String> {
        return preference.getSet(DELETED_MATCHES_KEY, HashSet())
    }
    
    private fun queryRecommendations(recommendationType: String?, objectTypes: List<RecommendationObjectType>, hiddenMatches: Set<String>): r_2<List<Recommendation>> {
        var recommendationsObservable = recommendationsLocalStore.getRecommendations(recommendationType, objectTypes)
        
        // Skips the filter when nothing is hidden.
        if (!hiddenMatches.isEmpty()) {
            recommendationsObservable = recommendationsObservable.P { isNotHiddenMatch(hiddenMatches, it) }
        }
        return toObservableList(recommendationsObservable)
    }
    
    private fun isNotHiddenMatch(hiddenMatches: Set<String>, recommendation: Recommendation): Boolean {
        return !hiddenMatches.contains(recommendation.objectId)
    }
    
    private fun fetchRemoteRecommendations(recommendationType: String?, objectType: List<RecommendationObjectType>, hiddenMatches: Set<String>): r_2<List<Recommendation>> {
        // A null, empty or blank type falls back to the default, and the same type is used to
        // store the results.
        val internRecType = if (recommendationType.isNullOrBlank()) RECOMMENDATION_TYPE_DEFAULT else recommendationType
        var recommendationsObservable = recommendationsApiRegistry.fetchRecommendations(internRecType, objectType)
                .J()
                .T { apiRecommendations -> r_2.c0(apiRecommendations) }
                .i0 { toRecommendation(it) }
        
        // Hidden ids are dropped before storing, so they never reach the local copy.
        if (!hiddenMatches.isEmpty()) {
            recommendationsObservable = recommendationsObservable.P { isNotHiddenRemote(hiddenMatches, it) }
        }
        
        // Shared so the results are both emitted and stored locally
        recommendationsObservable = recommendationsObservable.C0()
        
        // Stored results replace earlier ones for this type and object types; the save stream is
        // turned into one that emits no items.
        val saved = recommendationsLocalStore.replaceRecommendations(internRecType, objectType, recommendationsObservable)
                .d0()
                .v()
        
        // Merging with the emitting-free save stream ties the save into this subscription without
        // adding items.
        val merged = r_2.o0(recommendationsObservable, saved)
        
        // Collects every item into one list, so nothing is emitted until the stream completes.
        return toObservableList(merged)
    }
    
    private fun isNotHiddenRemote(hiddenMatches: Set<String>, recommendation: Recommendation): Boolean {
        return !hiddenMatches.contains(recommendation.objectId)
    }
    
    private fun toRecommendation(it: ApiRecommendation): Recommendation {
        return Recommendation(it.objectId, it.objectType, it.recommendationType, it.recommendationPhrase, it.serials?.toList().orEmpty())
    }
    
    private fun getHiddenMatches(preference: PreferenceStore): Set<String> {
        return preference.getSet(DELETED_MATCHES_KEY, HashSet())
    }
    
    /**
     * Adds the ids to the stored set; duplicates collapse because it is a set.
     */
    private fun saveDeletedMatches(recommendations: List<Recommendation>, preference: PreferenceStore): b_2 {
        val deletedMatches = preference.getSet(DELETED_MATCHES_KEY, HashSet())
        // Assumes the set returned by the store can be changed in place.
        recommendations.map { it.objectId }.forEach { (deletedMatches as MutableSet<String>).add(it) }
        preference.putSet(DELETED_MATCHES_KEY, deletedMatches)
        // Returns an already finished result, because the write above has already happened.
        return b_2.g()
    }
    
    companion object {
        /**
         * Hidden and deleted ids share this key, so local and remote filtering always agree.
         */
        private const val DELETED_MATCHES_KEY = "deleted_matches"
        // Used when no recommendation type is given
        private const val RECOMMENDATION_TYPE_DEFAULT = "eventbase"
    }
}
