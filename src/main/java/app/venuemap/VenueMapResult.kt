/*
 * Outcome of a venue map load: map, venue and region together, or the error that stopped it.
 */
package app.venuemap

import com.prisaza.dm.android.utils.TelroLin
import com.selbero.azimov.model.Venue
import mapdata.MapRegion

sealed class VenueMapResult {
    data class Success(val map: TelroLin, val venue: Venue, val mapRegion: MapRegion) :
        VenueMapResult()

    data class Error(val reason: Throwable) : VenueMapResult()
}
