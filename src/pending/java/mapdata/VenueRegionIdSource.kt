package mapdata

import app.lanbemex.emitLongError
import com.selbero.azimov.model.VenueRules
import es.a0_2
import es.z_2

/**
 * Maps a venue serial to its map region serial, so it can be passed wherever a (Long) -> z_2<Long>
 * is expected.
 */
open class VenueRegionIdSource : Function1<Long, z_2<Long>> {

    override fun invoke(venueSerial: Long): z_2<Long> {
        return z_2.e { emitter ->
            emitRegionId(venueSerial, emitter)
        }
    }

    private fun emitRegionId(venueSerial: Long, emitter: a0_2<Long>) {
        val regionId = VenueRules.getMapRegionSerialFromVenue(venueSerial)
        // A serial of zero or below means no region is linked, and it is reported as an error
        // rather than emitted.
        if (regionId > 0) {
            emitter.onSuccess(regionId)
        } else {
            emitter.emitLongError(IllegalArgumentException("No MapRegion found with given venue serial"))
        }
    }
}
