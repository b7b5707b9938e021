/*
 * Contract between this screen's presenter and view: render pushes state into the view, while
 * three observe streams carry loading, find-me and navigation requests back out.
 */
package app.telrolin.ui

import io.reactivex.rxjava3.core.Observable
import view.BaseView
import app.map.model.DetailVenueViewModel
import app.map.model.FindMeViewModel
import app.map.model.MapNavigationViewModel
import app.state2.DetailState

interface TelroLinView : BaseView {

    fun render(state: DetailState)
    fun observeLoading(): Observable<DetailVenueViewModel>
    fun observeFindMe(): Observable<FindMeViewModel>
    fun observeNavigate(): Observable<MapNavigationViewModel>

}
