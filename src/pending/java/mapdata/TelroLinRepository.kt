package mapdata

import app.venuemap.MapProject
import es.z_2

/**
 * Supplies the route data for a map project, either from local storage or from the remote source.
 */
interface TelroLinRepository {

    fun getTelroLin(mapProject: MapProject): z_2<RouteResult>

}
