/*
 * Contract for a stream of filtered recommendations, each list sent with its on-now flags.
 */
package recommendations

import io.reactivex.Observable

interface FilteredRecommendationsProvider {
    fun getFilteredRecommendations(request: FilteredRequest): Observable<FilteredResponse>
}
