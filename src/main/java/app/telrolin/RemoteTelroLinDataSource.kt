package app.telrolin

import app.venuemap.MapProject
import io.reactivex.rxjava3.core.Single
import mapdata.RouteResult

/**
 * Both methods report their result through one [Single] emission.
 */
interface RemoteTelroLinDataSource {

    fun downloadMatchingMap(mapProject: MapProject) : Single<RouteResult>

    fun loadLatestMap(mapProject: MapProject) : Single<RouteResult>
}
