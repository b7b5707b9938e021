/*
 * Wraps a venue data source. Region venue lists come back filtered to favorites, and single venue
 * lookups are logged to analytics before being returned. Both paths map the wrapped Single's
 * result, so stream errors from the source pass through unchanged and only success results are
 * altered.
 */
package app.venuemap

import app.analytics2.EventTracker
import app.map.events.DataObjectInfo
import app.map.events.TapEntityEvent
import com.selbero.azimov.model.Venue
import io.reactivex.rxjava3.core.Single
import navigation.VenueListResult
import venue.data.VenueResult
import venuemap.VenueDTO

open class VenueDataProvider(
    protected open val venueDataSource: venue.data.VenueDataSource,
    protected open val analyticsTrackUseCase: EventTracker
) : VenueDataSource {

    /**
     * Non-success list results are returned as they are; a success with no favorites becomes a
     * success with an empty list.
     */
    private fun filterFavoriteVenues(venueListResult: VenueListResult): VenueListResult =
        when (venueListResult) {
            is VenueListResult.Success -> {
                VenueListResult.Success(
                    venueListResult.venues
                        .filter {
                            it.favorite
                        }
                )
            }
            else -> venueListResult
        }

    /**
     * Only a successful fetch records a tap event; an error is rebuilt with the same reason and
     * nothing is tracked.
     */
    private fun toVenueResult(venueResult: VenueResult): VenueResult =
        when (venueResult) {
            is VenueResult.Success -> {
                trackVenue(venueResult.venue)
                VenueResult.Success(venueResult.venue)
            }
            is VenueResult.Error -> VenueResult.Error(venueResult.reason)
        }

    override fun getVenues(mapRegionDTO: MapRegionDTO): Single<VenueListResult> =
        venueDataSource.getVenuesForMapRegion(mapRegionDTO)
            .map {
                venueListResult ->
                filterFavoriteVenues(venueListResult)
            }

    override fun fetchVenue(venueDTO: VenueDTO): Single<VenueResult> =
        venueDataSource.getVenueByOriginalSerial(venueDTO).map { venueResult ->
            toVenueResult(venueResult)
        }

    /**
     * Protected and open, so subclasses can replace or suppress the tracking.
     */
    protected open fun trackVenue(venue: Venue) {
        analyticsTrackUseCase.trackEvent(TapEntityEvent(DataObjectInfo(venue)))
    }
}
