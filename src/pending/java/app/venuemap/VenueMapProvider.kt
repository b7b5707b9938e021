package app.venuemap

import io.reactivex.Single

/**
 * Source of combined venue, map and region results keyed by venue serial.
 */
interface VenueMapProvider {
    fun loadVenueMap(venueSerialDTO: VenueSerialDTO): Single<VenueMapResult>
}
