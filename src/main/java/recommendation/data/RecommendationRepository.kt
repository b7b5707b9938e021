/*
 * Combines recommendations from a local store and a remote API, and leaves out object ids the user
 * has hidden. Both sides read the hidden set from the first PreferenceStore value of the
 * preference stream. They filter out recommendations whose objectId is in that set and collect the
 * rest into one list. The remote path also hands the fetched items to the local store for
 * replacement. getRecommendations emits the local list first and the remote list after it.
 */
package recommendation.data

import app.ui.details.PreferenceStore
import com.pritelor.core.model.ObjectIdentifier
import io.reactivex.Completable
import io.reactivex.Observable
import app.recommendation2.ApiRecommendation
import app.recommendation2.ApiRegistry
import io.reactivex.schedulers.Schedulers

class RecommendationRepository(
    private val recommendationsApiRegistry: ApiRegistry,
    private val recommendationsLocalStore: app.recommendation.store.RecommendationRepository,
    private val preference: Observable<PreferenceStore>
) : RecommendationSource {
    
    /**
     * For example, if the API fails, the caller still gets the local list and then completion. If
     * both sides fail, the caller gets only completion.
     */
    override fun getRecommendations(recommendationType: String?, objectTypes: List<RecommendationObjectType>): Observable<List<Recommendation>> {
        // Errors on either side end that side with an empty stream
        val remote = getRemoteRecommendations(recommendationType, objectTypes)
                .onErrorResumeNext(Observable.empty())
        val local = getLocalRecommendations(recommendationType, objectTypes)
                .onErrorResumeNext(Observable.empty())
        // Subscribes the remote side on the io scheduler and starts with the local results
        return remote.subscribeOn(Schedulers.io())
                .startWith(local)
    }
    
    override fun getSessionObjects(ids: List<String>): Observable<Map<String, ObjectIdentifier>> {
        return recommendationsLocalStore.getSessionsByIds(ids)
    }
    
    override fun hideRecommendations(recommendations: List<Recommendation>): Completable {
        // Only the first PreferenceStore is used. If the stream completes without one, the
        // Completable completes without saving anything.
        return preference.firstElement()
                .flatMapCompletable { preferences ->
                    saveDeletedMatches(recommendations, preferences)
                }
    }
    
    override fun getLocalRecommendations(recommendationType: String?, objectTypes: List<RecommendationObjectType>): Observable<List<Recommendation>> {
        // If the preference stream completes without an element, no list is emitted at all.
        return preference.firstElement()
                .toObservable()
                .map { getDeletedMatches(it) }
                .flatMap { hiddenMatches -> queryRecommendations(recommendationType, objectTypes, hiddenMatches) }
    }
    
    override fun getRemoteRecommendations(recommendationType: String?, objectTypes: List<RecommendationObjectType>): Observable<List<Recommendation>> {
        return preference.firstElement()
                .toObservable()
                .map { getHiddenMatches(it) }
                .flatMap { hiddenMatches -> fetchRemoteRecommendations(recommendationType, objectTypes, hiddenMatches) }
    }
    
    private fun <T> toObservableList(listObservable: Observable<T>): Observable<List<T>> {
        return listObservable.toList()
                .toObservable()
    }
    
    private fun getDeletedMatches(preference: PreferenceStore): Set<String> {
        // Falls back to an empty set when nothing is stored under the key, so nothing is filtered
        // out.
        return preference.getStringSet(DELETED_MATCHES_KEY, HashSet())
    }
    
    private fun queryRecommendations(recommendationType: String?, objectTypes: List<RecommendationObjectType>, hiddenMatches: Set<String>): Observable<List<Recommendation>> {
        var recommendationsObservable = recommendationsLocalStore.getRecommendations(recommendationType, objectTypes)
        
        // The filter is attached only when something is hidden. toList then emits a single list
        // once the store stream completes, and that list is empty if the stream had no items.
        if (!hiddenMatches.isEmpty()) {
            recommendationsObservable = recommendationsObservable.filter { isNotHiddenMatch(hiddenMatches, it) }
        }
        return toObservableList(recommendationsObservable)
    }
    
    private fun isNotHiddenMatch(hiddenMatches: Set<String>, recommendation: Recommendation): Boolean {
        return !hiddenMatches.contains(recommendation.objectId)
    }
    
    private fun fetchRemoteRecommendations(recommendationType: String?, objectType: List<RecommendationObjectType>, hiddenMatches: Set<String>): Observable<List<Recommendation>> {
        // For example, null, an empty string or only spaces all become
        // RECOMMENDATION_TYPE_DEFAULT. The resolved type is also the one used to replace local
        // results.
        val internRecType = if (recommendationType.isNullOrBlank()) RECOMMENDATION_TYPE_DEFAULT else recommendationType
        var recommendationsObservable = recommendationsApiRegistry.fetchRecommendations(internRecType, objectType)
                .toObservable()
                .flatMap { apiRecommendations -> Observable.fromIterable(apiRecommendations) }
                .map { toRecommendation(it) }
        
        if (!hiddenMatches.isEmpty()) {
            recommendationsObservable = recommendationsObservable.filter { isNotHiddenRemote(hiddenMatches, it) }
        }
        
        // Shared so the results are both emitted and stored locally
        recommendationsObservable = recommendationsObservable.share()
        
        // ignoreElements stops the store call from adding items, so it only contributes its
        // completion or error to the merge.
        val saved = recommendationsLocalStore.replaceRecommendations(internRecType, objectType, recommendationsObservable)
                .ignoreElements()
                .toObservable<Recommendation>()
        
        // The list is emitted only after both the API items and the save have completed, so a
        // failed save fails the whole remote list.
        val merged = Observable.merge(recommendationsObservable, saved)
        
        return toObservableList(merged)
    }
    
    private fun isNotHiddenRemote(hiddenMatches: Set<String>, recommendation: Recommendation): Boolean {
        return !hiddenMatches.contains(recommendation.objectId)
    }
    
    private fun toRecommendation(apiRecommendation: ApiRecommendation): Recommendation {
        // A null recommendationSerials becomes an empty list of ids.
        return Recommendation(apiRecommendation.objectId, apiRecommendation.objectType, apiRecommendation.recommendationType, apiRecommendation.recommendationPhrase, apiRecommendation.recommendationSerials?.toList().orEmpty())
    }
    
    private fun getHiddenMatches(preference: PreferenceStore): Set<String> {
        return preference.getStringSet(DELETED_MATCHES_KEY, HashSet())
    }
    
    private fun saveDeletedMatches(recommendations: List<Recommendation>, preference: PreferenceStore): Completable {
        val deletedMatches = preference.getStringSet(DELETED_MATCHES_KEY, HashSet())
        // Adds each objectId to the set read from preferences, so a repeated id is kept only once,
        // then writes the whole set back under the same key.
        recommendations.map { it.objectId }.forEach { (deletedMatches as MutableSet<String>).add(it) }
        preference.putStringSet(DELETED_MATCHES_KEY, deletedMatches)
        // The write has already run when this returns, so the Completable only signals completion.
        return Completable.complete()
    }
    
    companion object {
        /**
         * Key shared by hiding and by both the local and remote reads.
         */
        private const val DELETED_MATCHES_KEY = "deleted_matches"
        // Used when no recommendation type is given
        private const val RECOMMENDATION_TYPE_DEFAULT = "eventbase"
    }
}
