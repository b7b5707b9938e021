package mapdata

import app.venuemap.MapRegionDTO
import es.z_2

/**
 * Looks up the tiles and centre ids for a region described by a MapRegionDTO.
 */
interface MapRegionDataSource {

    fun getMapRegion(mapRegion: MapRegionDTO): z_2<MapRegion>

}
