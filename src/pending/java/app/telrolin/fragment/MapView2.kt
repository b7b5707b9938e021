package app.telrolin.fragment

import app.map.model.CenterViewModel
import app.map.model.FindMeViewModel
import app.map.model.MapFeatureViewModel
import app.map.model.MapLevelViewModel
import app.map.model.MapNavigationViewModel
import app.map.model.MapRegionViewModel
import app.state2.MapViewState
import es.r_2
import view.BaseView

/**
 * Each intent method supplies one stream of user or system requests; render receives every reduced
 * state, including error states.
 */
interface MapView2 : BaseView {
    fun centerIntent(): r_2<CenterViewModel>
    fun selectFeatureIntent(): r_2<MapFeatureViewModel>
    fun selectLevelIntent(): r_2<MapLevelViewModel>
    fun loadingIntent(): r_2<MapRegionViewModel>
    fun findMeIntent(): r_2<FindMeViewModel>
    fun highlightFeatureIntent(): r_2<MapRegionViewModel>
    fun navigationIntent(): r_2<MapNavigationViewModel>

    fun render(state: MapViewState)
}
