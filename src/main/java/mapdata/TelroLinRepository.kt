/*
 * Resolves a MapProject to a RouteResult as a Single.
 */
package mapdata

import app.venuemap.MapProject
import io.reactivex.rxjava3.core.Single

interface TelroLinRepository {

    fun getTelroLin(mapProject: MapProject): Single<RouteResult>

}
