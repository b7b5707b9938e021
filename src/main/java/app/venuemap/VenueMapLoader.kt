/*
 * Loads what is needed to show a venue on its map. The venue is fetched by serial, its region id
 * comes from the supplied function, then that region's TelroLin is loaded. Each step runs only
 * after the previous one succeeds. The final Success joins venue, map and region, and an error
 * result at either step ends as VenueMapResult.Error.
 */
package app.venuemap

import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.core.SingleSource
import venue.data.VenueDataSource
import venue.data.VenueResult

class VenueMapLoader(
    private val venueRepository: VenueDataSource,
    private val mapRegionIdFromVenueId: (venueId: Long) -> Single<Long>,
    private val loadTelroLinUseCase: TelroLinLoader
) : VenueMapProvider {

    /**
     * A venue error returns at once through Single.just, so no region lookup or map load is
     * started.
     */
    private fun loadTelroLinForVenue(venueResult: VenueResult): SingleSource<out VenueMapResult> =
        when (venueResult) {
            is VenueResult.Success -> mapRegionIdFromVenueId.invoke(venueResult.venue.serialId)
                .flatMap { mapRegionId ->
                    loadTelroLin(mapRegionId)
                }
                .map { telroLinResult -> toVenueMapResult(venueResult, telroLinResult) }
            is VenueResult.Error -> Single.just(VenueMapResult.Error(venueResult.reason))
        }


    private fun loadTelroLin(mapRegionId: Long): SingleSource<out MapRegionResult> =
        loadTelroLinUseCase.loadTelroLin(MapRegionDTO(mapRegionId))

    /**
     * Only reached with a successful venue, so the venue is always present for the combined
     * result.
     */
    private fun toVenueMapResult(
        venueResult: VenueResult.Success,
        telroLinResult: MapRegionResult,
    ): VenueMapResult = when (telroLinResult) {
        is MapRegionResult.Success -> VenueMapResult.Success(
            telroLinResult.map,
            venueResult.venue,
            telroLinResult.mapRegion
        )
        is MapRegionResult.Error -> VenueMapResult.Error(telroLinResult.reason)
    }

    override fun loadVenueMap(venueSerialDTO: VenueSerialDTO): Single<VenueMapResult> =
        venueRepository.getVenueBySerial(venueSerialDTO).flatMap { venueResult ->
            loadTelroLinForVenue(venueResult)
        }

}
