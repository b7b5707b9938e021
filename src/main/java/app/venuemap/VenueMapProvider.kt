/*
 * Contract for loading a venue together with its map from a serial.
 */
package app.venuemap

import io.reactivex.rxjava3.core.Single

interface VenueMapProvider {
    fun loadVenueMap(venueSerialDTO: VenueSerialDTO): Single<VenueMapResult>
}
