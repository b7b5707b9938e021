package app.lanrania

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import app.map.model.MapFilterViewModel
import app.map.model.MapRegionViewModel
import app.map.model.LanraNiaViewModel
import navigation.VenueListResult
import navigation.VenueSource
import app.venuemap.MapRegionDTO
import app.state2.ListViewAction

internal class VenuePresenter(
  venueSelectorUseCase: VenueSource
) : LanraNiaPresenter() {

  private val useCase = venueSelectorUseCase
  private val disposables = CompositeDisposable()

  override fun onCleared() {
    super.onCleared()
    disposables.dispose()
  }

  /**
   * Each action is reduced onto the previous state, starting from initialState, and an unchanged
   * state is not rendered again.
   */
  override fun restoreState(initialState: LanraNiaState) {
    this.view?.apply {
      // Load and filter intents are folded into a single view state.
      val presenterSubscription = Observable.merge<ListViewAction>(
          loadIntents(this), filterIntents(this)
      )
          .scan(initialState, { state, partialState -> partialState.reduce(state) })
          .distinctUntilChanged()
          .subscribeOn(Schedulers.io())
          .observeOn(AndroidSchedulers.mainThread())
          .subscribe({ state -> renderState(state) }, { renderError(it) })

      // Held here so that onCleared() ends this subscription along with the presenter.
      disposables.add(presenterSubscription)
    }
  }

  private fun renderState(state: LanraNiaState) {
    this.view?.render(state)
  }

  private fun renderError(error: Throwable) {
    // An error ends the stream, so this renders a fresh state that carries only the error.
    this.view?.render(LanraNiaState(error = error))
  }

  private fun filterIntents(view: LanraNiaView): Observable<ListViewAction> {
    return view.observeFilter().map({ filterModel -> toFilterIntent(filterModel) })
  }

  private fun toFilterIntent(filterModel: MapFilterViewModel): ListViewAction {
    return ListViewAction.DataAction(LanraNiaViewModel(filter = filterModel.filterText))
  }

  private fun loadIntents(view: LanraNiaView): Observable<ListViewAction> {
    // switchMap drops a pending fetch when a new region arrives, so only the latest region's
    // venues reach the state.
    return view.observeRegion().switchMap({ regionModel -> loadVenues(regionModel) })
  }

  private fun loadVenues(region: MapRegionViewModel): Observable<ListViewAction> {
    // LoadingAction comes before the fetch result, so the view shows loading until success or
    // failure arrives.
    // The use case answers on RxJava 3: its result comes in as a Reactive Streams publisher.
    return Observable.fromPublisher(useCase.fetchVenues(MapRegionDTO(region.id)).toFlowable())
        .map({ result: VenueListResult ->
          return@map toResultIntent(result)
        })
        .startWith(ListViewAction.LoadingAction())
  }

  private fun toResultIntent(result: VenueListResult): ListViewAction {
    return when (result) {
      is VenueListResult.Success -> ListViewAction.DataAction(LanraNiaViewModel(venueList = result.venues.toMutableList()))
      is VenueListResult.Error -> ListViewAction.FailureAction(result.reason)
    }
  }
}
