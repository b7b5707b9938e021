/*
 * Contract for resolving a map project into a RouteResult delivered as a Single.
 */
package app.maps

import app.venuemap.MapProject
import mapdata.RouteResult
import io.reactivex.rxjava3.core.Single

interface MapFinder {
    fun find(mapProject: MapProject): Single<RouteResult>
}
