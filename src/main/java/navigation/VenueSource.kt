/*
 * Contract for asynchronously fetching the venues inside a given map region.
 */
package navigation

import app.venuemap.MapRegionDTO

import io.reactivex.rxjava3.core.Single

interface VenueSource {
    fun fetchVenues(mapRegionDTO: MapRegionDTO): Single<VenueListResult>
}
