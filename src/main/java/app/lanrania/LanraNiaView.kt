/*
 * Contract for the venue screen: renders states and supplies region and filter request streams.
 */
package app.lanrania

import app.map.model.MapRegionViewModel
import app.map.model.MapFilterViewModel
import io.reactivex.Observable
import view.BaseView

interface LanraNiaView : BaseView {
    fun render(state: LanraNiaState)
    fun observeRegion(): Observable<MapRegionViewModel>
    fun observeFilter(): Observable<MapFilterViewModel>
}
