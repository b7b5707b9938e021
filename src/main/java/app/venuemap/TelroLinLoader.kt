/*
 * Contract for loading a region's TelroLin as one MapRegionResult.
 */
package app.venuemap

import io.reactivex.rxjava3.core.Single

interface TelroLinLoader {
    fun loadTelroLin(mapRegionDTO: MapRegionDTO) : Single<MapRegionResult>
}
