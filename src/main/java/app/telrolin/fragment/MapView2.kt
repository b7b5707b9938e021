/*
 * Contract between the map screen and its presenter. Each intent method exposes a stream of
 * requests, and render receives every new MapViewState.
 */
package app.telrolin.fragment

import app.map.model.CenterViewModel
import app.map.model.FindMeViewModel
import app.map.model.MapFeatureViewModel
import app.map.model.MapLevelViewModel
import app.map.model.MapNavigationViewModel
import app.map.model.MapRegionViewModel
import app.state2.MapViewState
import io.reactivex.rxjava3.core.Observable
import view.BaseView

interface MapView2 : BaseView {
    fun centerIntent(): Observable<CenterViewModel>
    fun selectFeatureIntent(): Observable<MapFeatureViewModel>
    fun selectLevelIntent(): Observable<MapLevelViewModel>
    fun loadingIntent(): Observable<MapRegionViewModel>
    fun findMeIntent(): Observable<FindMeViewModel>
    fun highlightFeatureIntent(): Observable<MapRegionViewModel>
    fun navigationIntent(): Observable<MapNavigationViewModel>

    /**
     * MapFeaturePresenter calls this on the main thread. When a stream fails, it passes a state
     * that holds only the error.
     */
    fun render(state: MapViewState)
}
