/*
 * Outcome of loading a region: the TelroLin map with its MapRegion, or the failure's Throwable.
 */
package app.venuemap

import com.prisaza.dm.android.utils.TelroLin
import mapdata.MapRegion

sealed class MapRegionResult {
    data class Success(val map: TelroLin, val mapRegion: MapRegion) : MapRegionResult()
    data class Error(val reason: Throwable) : MapRegionResult()
}
