package app.telrolin

import app.venuemap.MapProject
import es.z_2
import mapdata.RouteResult

/**
 * Both methods report their result through a single z_2 emission.
 */
interface RemoteTelroLinDataSource {

    fun downloadMatchingMap(mapProject: MapProject) : z_2<RouteResult>

    fun loadLatestMap(mapProject: MapProject) : z_2<RouteResult>
}
