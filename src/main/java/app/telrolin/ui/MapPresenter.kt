/*
 * Drives a map screen by turning three user-intent streams (venue loading, find-me, navigation)
 * into DetailAction values and folding them into a DetailState that is rendered on the main
 * thread. Loading a venue chains a map lookup, a venue-list lookup for the map region and,
 * optionally, a navigation request, all of which fill one DetailDataViewModel. restoreState must
 * run while a view is attached, because it reads the intents from that view; onDestroy ends every
 * subscription it created.
 */
package app.telrolin.ui

import app.lanbemex.LanbeMexConfig
import app.location2.LocationResult
import app.location2.LocationSource
import app.map.events.DataObjectInfo
import app.map.model.DetailDataViewModel
import app.map.model.DetailVenueViewModel
import app.map.model.FindMeViewModel
import app.map.model.MapLocationViewModel
import app.map.model.MapNavigationViewModel
import app.map.model.NavigationLocationViewModel
import app.map.model.NavigationMode
import app.map.model.VenueHighlightViewModel
import app.state2.DetailAction
import app.state2.DetailState
import app.venuemap.MapRegionDTO
import app.venuemap.VenueDataSource
import app.venuemap.VenueMapProvider
import app.venuemap.VenueMapResult
import app.venuemap.VenueSerialDTO
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.kotlin.Singles
import io.reactivex.rxjava3.schedulers.Schedulers
import io.reactivex.rxjava3.disposables.CompositeDisposable
import navigation.NavigationProcessor
import navigation.VenueListResult

internal class MapPresenter(
    private val loadMapFromVenueUseCase: VenueMapProvider,
    private val loadVenueUseCase: VenueDataSource,
    private val navigationUseCase: NavigationProcessor,
    private val findMeUseCase: LocationSource,
    private val config: app.lanbemex.LanbeMexConfig
) : TelroLinPresenter() {

    /**
     * Holds every subscription made by restoreState so that onDestroy can dispose them together.
     */
    private val disposables = CompositeDisposable()

    /**
     * Runs after applyVenueData has filled in the highlight on this same detailDataViewModel
     * instance, so the action it emits carries both the venue data and any navigation result.
     */
    private fun openVenueDetails(
        item: DetailVenueViewModel,
        telroLinVenueResult: VenueMapResult.Success,
        detailDataViewModel: DetailDataViewModel,
        it: Unit
    ): Single<DetailAction> {
        val venue = telroLinVenueResult.venue

        // If navigate is false, no navigation request is made and the model is wrapped as it
        // stands.
        if (item.navigate) {
            val originItem = NavigationLocationViewModel(title = venue.name(), subtitle = venue.originalSerial)
            // Without find-my-location the destination stays null, and the navigation mode is PLANNING.
            val destinationItem =
                if (config.isFindMyLocationEnabled) {
                    NavigationLocationViewModel(pan = true)
                } else null
            val navigationViewModel = MapNavigationViewModel(
                origin = originItem,
                destination = destinationItem,
                mode = NavigationMode.PLANNING
            )

            // The processed navigation model is written into the shared detail model before it is
            // wrapped, so the reducer receives a single combined DataAction.
            return navigationUseCase.process(navigationViewModel).map {
                detailDataViewModel.navigation = it
                DetailAction.DataAction(detailDataViewModel)
            }
        }

        return Single.just(DetailAction.DataAction(detailDataViewModel))
    }

    private fun navigationIntents(view: TelroLinView): Observable<DetailAction> {
        return view.observeNavigate().flatMap { navigationViewModel ->
            navigateFromIntent(navigationViewModel)
        }
    }

    /**
     * Each navigation request yields one action that carries only navigation, so the other fields
     * of the DetailDataViewModel keep their defaults.
     */
    private fun navigateFromIntent(navigationViewModel: MapNavigationViewModel): Observable<DetailAction> =
        navigationUseCase.process(navigationViewModel).map {
            toNavigationState(it)
        }.toObservable()

    private fun toNavigationState(navigationViewModel: MapNavigationViewModel): DetailAction =
        DetailAction.DataAction(DetailDataViewModel(navigation = navigationViewModel))

    private fun findMeIntents(view: TelroLinView): Observable<DetailAction> {
        // switchMap drops the previous location subscription when a new find-me intent arrives, so
        // an older continuous stream stops emitting once a newer request replaces it.
        return view.observeFindMe().switchMap { findMeViewModel ->
            findMeRequest(findMeViewModel)
        }
    }

    private fun findMeRequest(findMeViewModel: FindMeViewModel): Observable<DetailAction> {
        // A user-triggered request uses the one-shot location, while any other request follows the
        // continuous locationStream.
        val location = if (findMeViewModel.userTriggered) {
            findMeUseCase.location.toObservable()
        } else {
            findMeUseCase.locationStream.toObservable()
        }
        return location.map {
            findMeResult(findMeViewModel, it)
        }
    }

    /**
     * Errors become data rather than stream failures. Only a user-triggered fix sets pan, so
     * passive stream updates do not move the map.
     */
    private fun findMeResult(findMeViewModel: FindMeViewModel, locationResult: LocationResult) =
        when (locationResult) {
            is LocationResult.Error ->
                DetailAction.DataAction(
                    DetailDataViewModel(
                        location =
                        MapLocationViewModel(
                            error = locationResult.errorInfo
                        )
                    )
                )
            is LocationResult.Success ->
                DetailAction.DataAction(
                    DetailDataViewModel(
                        location =
                        MapLocationViewModel(
                            location = locationResult.locationDTO.location,
                            level = locationResult.locationDTO.level,
                            pan = findMeViewModel.userTriggered
                        )
                    )
                )
        }

    /**
     * Delegates to the action itself; each DetailAction decides how it changes the previous state.
     */
    private fun reduceState(state: DetailState, partialState: DetailAction) = partialState.reduce(state)

    private fun renderState(state: DetailState) {
        // The safe call skips rendering when no view is attached.
        view?.render(state)
    }

    private fun renderError(error: Throwable) {
        // Used as the onError handler, so it shows the error once and the state stream has already
        // terminated.
        view?.render(DetailState(error = error))
    }

    private fun loadingIntents(view: TelroLinView): Observable<DetailAction> {
        // flatMap lets loads for several venues run at once, and their actions interleave in
        // completion order.
        return view.observeLoading().flatMap { item ->
            loadVenue(item)
        }
    }

    private fun loadVenue(item: DetailVenueViewModel): Observable<DetailAction> {
        // Emits LoadingAction first, then exactly one result action once the map load and the
        // follow-up requests finish.
        return loadMapFromVenueUseCase.loadVenueMap(VenueSerialDTO(item.venueSerial))
            .flatMap { telroLinVenueResult ->
                handleVenueResult(telroLinVenueResult, item)
            }
            .toObservable()
            .startWithItem(DetailAction.LoadingAction())
    }

    private fun handleVenueResult(
        telroLinVenueResult: VenueMapResult,
        item: DetailVenueViewModel
    ): Single<DetailAction> {
        // A failed map load is turned into a FailureAction item, which keeps the merged intent
        // stream alive.
        return when (telroLinVenueResult) {
            is VenueMapResult.Error -> Single.just(DetailAction.FailureAction(telroLinVenueResult.reason))
            is VenueMapResult.Success -> loadVenueDetails(telroLinVenueResult, item)
        }
    }

    private fun loadVenueDetails(
        telroLinVenueResult: VenueMapResult.Success,
        item: DetailVenueViewModel
    ): Single<DetailAction> {
        val venue = telroLinVenueResult.venue
        // Built once and then mutated further down the chain, first by applyVenueData and later by
        // openVenueDetails.
        val detailDataViewModel = DetailDataViewModel(
            map = telroLinVenueResult.map,
            mapRegionId = telroLinVenueResult.mapRegion.id,
            originalSerial = venue.originalSerial,
            title = venue.name(),
            pan = true,
            venueInfo = DataObjectInfo(venue)
        )

        // Zipping with Single.just only passes the model along beside the venue list. The result
        // comes when getVenues succeeds.
        return Singles.zip(
            loadVenueUseCase.getVenues(MapRegionDTO(telroLinVenueResult.mapRegion.id)),
            Single.just(detailDataViewModel)
        ).map {
            applyVenueData(it)
        }.flatMap {
            openVenueDetails(item, telroLinVenueResult, detailDataViewModel, it)
        }
    }

    private fun applyVenueData(result: Pair<VenueListResult, DetailDataViewModel>) {
        val venueResult = result.first
        val detailDataViewModel = result.second

        // A failed venue-list lookup is treated as having no venues, so the highlight is still
        // set, just with an empty list.
        val venues = when (venueResult) {
            is VenueListResult.Error -> listOf()
            is VenueListResult.Success -> venueResult.venues
        }

        detailDataViewModel.venueHighlightViewModel = VenueHighlightViewModel(venues.toMutableList(), true)
    }

    override fun onDestroy() {
        super.onDestroy()

        // Disposal happens after the parent cleanup. Once the container is disposed, any later add
        // is disposed at once.
        disposables.dispose()
    }

    /**
     * If no view is attached, nothing is subscribed. Each call with a view adds another
     * independent subscription.
     */
    override fun restoreState(initialState: DetailState) {
        view?.let { view ->
            val intent =
                Observable.merge(loadingIntents(view), findMeIntents(view), navigationIntents(view))

            val routeStateFlowable =
                intent.scan(initialState) { state: DetailState, partialState: DetailAction ->
                    reduceState(state, partialState)
                }.distinctUntilChanged()

            // scan emits initialState before any intent arrives, so the view renders at once.
            // distinctUntilChanged then skips a render whenever a reduced state equals the
            // previous one. The work is subscribed on the io scheduler and observed on the main
            // thread.
            val disposable = routeStateFlowable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ renderState(it) }, { renderError(it) })

            disposables.add(disposable)
        }
    }
}
