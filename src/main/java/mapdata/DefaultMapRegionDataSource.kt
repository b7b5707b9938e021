/*
 * Loads one map region by id from a database cursor and delivers it as a Single that runs the
 * query on each subscription. Only the first row is read, and use closes the cursor when reading
 * ends, whether it succeeds or throws.
 */
package mapdata

import app.lanbemex.emitInfoError
import app.util.AppLog
import app.venuemap.MapRegionDTO
import com.selbero.azimov.model.MapRegion as MapRegionModel
import io.reactivex.rxjava3.exceptions.UndeliverableException
import io.reactivex.rxjava3.core.SingleEmitter
import io.reactivex.rxjava3.core.Single

class DefaultMapRegionDataSource : MapRegionDataSource {

    override fun getMapRegion(mapRegion: MapRegionDTO): Single<MapRegion> {
        return Single.create { source ->
            queryMapRegion(mapRegion, source)
        }
    }

    private fun queryMapRegion(mapRegion: MapRegionDTO, source: SingleEmitter<MapRegion>) {
        MapRegionModel.getMapRegionCursor(mapRegion.id).use {
            var centreIds = mutableListOf<String>()
            var tilesUrl: String? = null
            if (it.moveToNext()) {
                var index = it.getColumnIndex("deep_map_centre_id")
                // A value such as "7,9" gives ["7", "9"], while a null column gives a single empty
                // entry.
                if (index > 0) {
                    val centreId = if (!it.isNull(index)) it.getString(index) else ""
                    centreIds.addAll(centreId.split(","))
                }

                index = it.getColumnIndex("tiles_url")
                if (index > 0) {
                    tilesUrl = it.getString(index)
                }
            }

            // No row or no tiles_url column leaves tilesUrl null, which takes the error branch.
            if (tilesUrl != null) {
                // If the subscriber has already been disposed, onSuccess can throw UndeliverableException. That is
                // only logged, so a late result does not crash the query.
                try {
                    source.onSuccess(MapRegion(mapRegion.id, tilesUrl, centreIds))
                } catch (e: UndeliverableException) {
                    AppLog.debug(TAG, "Exception thrown after source disposed: ${e.message}")
                }
            } else {
                source.emitInfoError(IllegalArgumentException("No MapRegion found with given arguments"))
            }
        }
    }

    companion object {
        private const val TAG = "DefaultMapRegionDataSource"
    }
}
