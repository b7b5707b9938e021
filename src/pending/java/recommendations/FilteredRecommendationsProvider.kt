package recommendations

import es.Observable

interface FilteredRecommendationsProvider {
    /**
     * Emits a response holding the filtered list together with the on-now flags.
     */
    fun getFilteredRecommendations(request: FilteredRequest): Observable<FilteredResponse>
}
