/*
 * Fetches the MapRegion for a region DTO as a Single.
 */
package mapdata

import app.venuemap.MapRegionDTO
import io.reactivex.rxjava3.core.Single

interface MapRegionDataSource {

    fun getMapRegion(mapRegion: MapRegionDTO): Single<MapRegion>

}
