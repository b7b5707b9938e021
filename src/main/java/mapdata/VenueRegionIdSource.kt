package mapdata

import app.lanbemex.emitLongError
import com.selbero.azimov.model.MapRegion as MapRegionModel
import io.reactivex.rxjava3.core.SingleEmitter
import io.reactivex.rxjava3.core.Single

/**
 * Maps a venue serial to its map region serial, so it can be passed wherever a (Long) -> Single<Long>
 * is expected.
 */
open class VenueRegionIdSource : Function1<Long, Single<Long>> {

    override fun invoke(venueSerial: Long): Single<Long> {
        return Single.create { emitter ->
            emitRegionId(venueSerial, emitter)
        }
    }

    private fun emitRegionId(venueSerial: Long, emitter: SingleEmitter<Long>) {
        val regionId = MapRegionModel.getMapRegionSerialFromVenue(venueSerial)
        // A serial of zero or below means no region is linked, and it is reported as an error
        // rather than emitted.
        if (regionId > 0) {
            emitter.onSuccess(regionId)
        } else {
            emitter.emitLongError(IllegalArgumentException("No MapRegion found with given venue serial"))
        }
    }
}
