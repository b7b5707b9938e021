/*
 * Declares the asynchronous contract for loading venues: a map region's venue list, or one venue
 * found by its original serial or its serial.
 */
package venue.data

import io.reactivex.rxjava3.core.Single

import app.venuemap.MapRegionDTO
import venuemap.VenueDTO
import app.venuemap.VenueSerialDTO
import navigation.VenueListResult

interface VenueDataSource {
    fun getVenuesForMapRegion(mapRegionDTO: MapRegionDTO): Single<VenueListResult>

    fun getVenueByOriginalSerial(venueDTO: VenueDTO): Single<VenueResult>

    fun getVenueBySerial(venueSerialDTO: VenueSerialDTO): Single<VenueResult>
}
