/*
 * Resolves a data type and serial to a venue, turns the venue id into a map region serial, and
 * passes that to the implementing class's observeMapRegionForSerial, all within one Single.
 */
package mapregion

import app.util.ModelHelper
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.core.SingleEmitter

interface MapRegionRepository {

    private fun toMapRegionSerial(venueSerial: Long): Long {

        return com.selbero.azimov.model.MapRegion.getMapRegionSerialFromVenue(venueSerial)


    }

    private fun emitVenueId(dataType: String, serial: Long, emitter: SingleEmitter<Long>) {
        val model = ModelHelper.createModel(dataType, serial)


        val venue = ModelHelper.asVenue(model)
        val venueId = venue?.serialId

        venueId?.let {
            emitter.onSuccess(it)
        } ?: run {
            // tryOnError does not deliver once the subscriber has disposed; an error here ends the
            // chain before the map and flatMap steps run.
            emitter.tryOnError(IllegalArgumentException("No venue is linked to $dataType:$serial"))
        }
    }

    fun observeMapRegionFor(dataType: String, serial: Long): Single<MapRegion> {
        return Single.create<Long> { emitter ->
            this.emitVenueId(dataType, serial, emitter)
        }.map {
            toMapRegionSerial(it)
        }.flatMap {
            observeMapRegionForSerial(it)
        }

    }

    fun observeMapRegionForSerial(serial: Long): Single<MapRegion>
}
