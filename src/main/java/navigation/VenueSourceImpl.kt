/*
 * Implements VenueSource by passing the region straight to the venue data source, with no mapping,
 * caching or error handling of its own.
 */
package navigation

import app.venuemap.MapRegionDTO

import io.reactivex.rxjava3.core.Single

import venue.data.VenueDataSource

class VenueSourceImpl(private val venueRepository: VenueDataSource): VenueSource {
    override fun fetchVenues(mapRegionDTO: MapRegionDTO): Single<VenueListResult> {
        return venueRepository.getVenuesForMapRegion(mapRegionDTO)
    }
}
