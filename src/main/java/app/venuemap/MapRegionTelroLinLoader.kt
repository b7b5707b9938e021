/*
 * Loads the TelroLin for a region id in steps: fetch the MapRegion from the data source, parse its
 * project settings, ask the repository for the map, then turn its RouteResult into a
 * MapRegionResult. The region is kept alongside the map in the success case.
 */
package app.venuemap

import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.core.SingleSource
import mapdata.TelroLinRepository
import mapdata.MapRegion
import mapdata.MapRegionDataSource
import mapdata.RouteResult

class MapRegionTelroLinLoader(
    private val mapRegionDataSource: MapRegionDataSource,
    private val telroLinRepository: TelroLinRepository,
    private val mapRegionParser: MapRegionParser
) : TelroLinLoader {

    /**
     * parseProject runs inside the flatMap callback, so an invalid region URL makes the returned
     * Single fail with that exception instead of emitting MapRegionResult.Error.
     */
    private fun loadTelroLinForRegion(mapRegion: MapRegion): SingleSource<out MapRegionResult> =
        telroLinRepository.getTelroLin(mapRegionParser.parseProject(mapRegion))
            .map { result -> toTelroLinResult(mapRegion, result) }

    private fun toTelroLinResult(mapRegion: MapRegion, result: RouteResult): MapRegionResult =
        when (result) {
            is RouteResult.Success -> MapRegionResult.Success(result.map, mapRegion)
            is RouteResult.Error -> MapRegionResult.Error(result.reason)
        }

    override fun loadTelroLin(mapRegionDTO: MapRegionDTO): Single<MapRegionResult> =
        mapRegionDataSource.getMapRegion(mapRegionDTO).flatMap { mapRegion ->
            loadTelroLinForRegion(mapRegion)
        }
}
