/*
 * Presenter base bound to MapView2; its state is built from an initial MapViewState.
 */
package app.telrolin.fragment

import app.state2.MapViewState
import presenter.BasePresenter

abstract class MapPresenterBase : BasePresenter<MapView2>() {
    abstract fun initialize(initialState: MapViewState)
}
