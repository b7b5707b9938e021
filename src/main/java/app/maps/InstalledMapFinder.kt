/*
 * Looks up an installed map matching a map project and exposes the result as an RxJava Single.
 * find wraps lookupMap in Single.create, so the installed-map scan runs on each subscription
 * rather than when find is called. A map matching on customer, project and creation date succeeds;
 * otherwise the Single errors.
 */
package app.maps

import app.lanbemex.emitError
import app.venuemap.MapProject
import com.prisaza.dm.android.utils.TelroLin
import com.selbero.azimov.Controller
import mapdata.RouteResult
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.core.SingleEmitter

class InstalledMapFinder : MapFinder {

    private fun lookupMap(mapProject: MapProject,
                          source: SingleEmitter<RouteResult>) {

        val installedMaps = TelroLin.getInstalledMaps(Controller.getAppContext())
        // If several installed maps match all three values, the first one wins.
        val telroLin = installedMaps
                .firstOrNull { map ->
                    map.customerName == mapProject.customer &&
                            map.projectName == mapProject.project &&
                            mapProject.creationDate == map.creationDate
                }

        if (telroLin != null) {
            source.onSuccess(RouteResult.Success(telroLin))
        } else {
            // When no map matches, the failure is delivered as an IllegalArgumentException through
            // the emitter.
            source.emitError(IllegalArgumentException("No map exists with given values"))
        }
    }

    override fun find(mapProject: MapProject): Single<RouteResult> = Single.create { it ->
        lookupMap(mapProject, it)
    }

}
