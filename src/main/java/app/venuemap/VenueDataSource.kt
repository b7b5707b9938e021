/*
 * Lists a region's venues and fetches a single venue, each as one Single result.
 */
package app.venuemap

import io.reactivex.rxjava3.core.Single
import venue.data.VenueResult
import venuemap.VenueDTO
import navigation.VenueListResult

interface VenueDataSource {
    fun getVenues(mapRegionDTO: MapRegionDTO): Single<VenueListResult>
    fun fetchVenue(venueDTO: VenueDTO): Single<VenueResult>
}
