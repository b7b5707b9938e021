/*
 * Turns user intents from a MapView2 into MapViewState updates. Each intent stream is mapped to
 * MapViewAction partial actions, and the streams are merged into one. That stream is folded over
 * the initial state with reduceState and rendered on the main thread. Loading fetches the map
 * region first and then its venues. Selection, highlight, find-me and navigation intents call
 * their use cases, while centre, level, find-me and navigation intents also send analytics events.
 * initialize does nothing unless a view is attached, and onCleared disposes the subscription kept
 * in stateHolder.
 */
package app.telrolin.fragment

import app.analytics2.EventTracker
import app.lanbemex.LanbeMexConfig
import app.location2.LocationResult
import app.location2.LocationSource
import app.map.events.FindMeEvent
import app.map.events.FloorChangeEvent
import app.map.events.MapCenterEvent
import app.map.events.RouteToHereEvent
import app.map.model.CenterViewModel
import app.map.model.FindMeViewModel
import app.map.model.MapDataViewModel
import app.map.model.MapLevelViewModel
import app.map.model.MapLocationViewModel
import app.map.model.MapNavigationViewModel
import app.map.model.MapRegionViewModel
import app.map.model.MapVenueViewModel
import app.map.model.NavigationMode
import app.map.model.VenueHighlightViewModel
import app.state2.MapViewAction
import app.state2.MapViewState
import app.venuemap.TelroLinLoader
import app.venuemap.MapRegionDTO
import app.venuemap.MapRegionResult
import app.venuemap.VenueDataSource
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.schedulers.Schedulers
import navigation.NavigationProcessor
import navigation.VenueListResult
import venue.data.VenueResult
import venuemap.VenueDTO

open class MapFeaturePresenter(
    private val loadMapUseCase: TelroLinLoader,
    private val loadVenueUseCase: VenueDataSource,
    private val findMeUseCase: LocationSource,
    private val navigationUseCase: NavigationProcessor,
    private val config: LanbeMexConfig,
    private val analyticsTrackUseCase: EventTracker
) : MapPresenterBase() {

    /**
     * Holds the state subscription that initialize creates and that onCleared disposes. Calling
     * initialize again adds a second subscription beside the first.
     */
    protected open val stateHolder = CompositeDisposable()

    override fun initialize(initialState: MapViewState) {
        // view is read once here. Without an attached view, nothing is subscribed.
        view?.let { view ->
            val loadingPartials = loadingPartials(view)
            val centerPartials = centerPartials(view)
            val levelPartials = levelPartials(view)
            val selectFeaturePartials = selectFeaturePartials(view)
            val highlightFeaturePartials = highlightPartialsFor(view)
            val findMePartials = findMePartials(view)
            val navigationPartials = navigationPartials(view)
            // The nested merges interleave all seven partial streams in the order their sources
            // emit. scan emits initialState first, then applies each action's reduce to the latest
            // state. distinctUntilChanged skips states equal to the previous one. Work is
            // subscribed on io and rendered on the main thread. An error in any stream ends the
            // whole chain and renders a state that holds only that error.
            val disposable = Observable.merge(
                loadingPartials,
                Observable.merge(
                    centerPartials,
                    levelPartials,
                    selectFeaturePartials,
                    highlightFeaturePartials
                ),
                Observable.merge(
                    findMePartials,
                    navigationPartials
                )
            )
                .scan(initialState, ::reduceState)
                .distinctUntilChanged()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { state -> view?.render(state) },
                    { error -> view?.render(MapViewState(error = error)) }
                )
            // Kept so that onCleared can dispose it.
            stateHolder.add(disposable)
        }
    }

    /**
     * flatMap keeps earlier loads running when a new region arrives, so the results of several
     * loads can interleave.
     */
    protected open fun loadingPartials(mapView: MapView2): Observable<MapViewAction> {
        return mapView.loadingIntent()
            .flatMap { mapRegion -> loadMapUseCase.loadVenuePartials(mapRegion) }
    }

    /**
     * Emits LoadingAction first, then one result action: a FailureAction if the map region fails,
     * otherwise whatever the venue lookup produces.
     */
    private fun TelroLinLoader.loadVenuePartials(item: MapRegionViewModel): Observable<MapViewAction> {
        return loadTelroLin(MapRegionDTO(item.id))
            .flatMap { telroLinResult ->
                when (telroLinResult) {
                    is MapRegionResult.Success -> {
                        // Venues are requested only after the map region has loaded successfully.
                        loadVenueUseCase.loadVenueForResult(telroLinResult, item)
                    }
                    is MapRegionResult.Error -> {
                        Single.just<MapViewAction>(MapViewAction.FailureAction(telroLinResult.reason))
                    }
                }
            }
            .toObservable()
            .startWithItem(MapViewAction.LoadingAction())
    }

    /**
     * Combines the loaded map with the region's venues. The result centres on the region's
     * centerIds with pan set, uses the configured default level and draws the venue highlights. A
     * venue failure discards the loaded map and yields a FailureAction instead.
     */
    private fun VenueDataSource.loadVenueForResult(
        telroLinResult: MapRegionResult.Success,
        item: MapRegionViewModel
    ): Single<MapViewAction> = getVenues(MapRegionDTO(item.id))
        .map { result ->
            when (result) {
                is VenueListResult.Success -> {
                    // toMutableList copies the venues, so the view model holds its own list.
                    MapViewAction.DataAction(
                        MapDataViewModel(
                            map = telroLinResult.map,
                            centerModel = CenterViewModel(
                                centerIds = telroLinResult.mapRegion.centerIds,
                                pan = true
                            ),
                            level = config.defaultLevel,
                            venueHighlightViewModel = VenueHighlightViewModel(
                                venues = result.venues.toMutableList(),
                                draw = true
                            )
                        )
                    )
                }
                is VenueListResult.Error -> MapViewAction.FailureAction(result.reason)
            }
        }

    /**
     * Each centre intent is tracked once, before it is mapped to an action.
     */
    protected open fun centerPartials(mapView: MapView2): Observable<MapViewAction> =
        mapView.centerIntent()
            .doOnNext { trackCenterEvent() }
            .map { centerModel -> toCenterPartial(centerModel) }

    private fun toCenterPartial(centerModel: CenterViewModel) = MapViewAction.DataAction(
        MapDataViewModel(
            centerModel = centerModel
        )
    )

    protected open fun navigationPartials(mapView: MapView2): Observable<MapViewAction> =
        mapView.navigationIntent()
            .doOnNext { navigationViewModel ->
                if (navigationViewModel.rerouting && navigationViewModel.mode == NavigationMode.PLANNING) {
                    trackNavigation(navigationViewModel)
                }
            }
            .flatMap { navigationUseCase.processedNavigation(it) }

    /**
     * Runs the processor on one navigation request and wraps its result as a DataAction. The
     * flatMap at the call site lets several requests be processed at the same time.
     */
    private fun NavigationProcessor.processedNavigation(navigationViewModel: MapNavigationViewModel) =
        process(navigationViewModel)
            .map { toNavigationPartial(it) }
            .toObservable()

    private fun toNavigationPartial(navigationViewModel: MapNavigationViewModel) = MapViewAction.DataAction(
        MapDataViewModel(
            navigation = navigationViewModel
        )
    )

    /**
     * switchMap drops the location source of the previous find-me request when a new one arrives.
     * A user request therefore stops a followed stream, and a later stream request replaces a
     * pending single read.
     */
    protected open fun findMePartials(mapView: MapView2): Observable<MapViewAction> {
        return mapView.findMeIntent()
            .doOnNext { findMeViewModel ->
                if (findMeViewModel.userTriggered) {
                    trackFindMe(findMeViewModel)
                }
            }
            .switchMap { findMeViewModel ->
                // A user request reads the location once, otherwise the location stream is followed
                (if (findMeViewModel.userTriggered) {
                    // The single location read is turned into a Flowable, so both branches have
                    // the same type.
                    findMeUseCase.location.toFlowable()
                } else {
                    findMeUseCase.locationStream
                })
                    .map { result ->
                        when (result) {
                            is LocationResult.Success -> {
                                // pan follows userTriggered, so updates from the followed stream
                                // do not pan the map.
                                MapViewAction.DataAction(
                                    MapDataViewModel(
                                        location = MapLocationViewModel(
                                            location = result.locationDTO.location,
                                            level = result.locationDTO.level,
                                            pan = findMeViewModel.userTriggered
                                        )
                                    )
                                )
                            }
                            is LocationResult.Error -> {
                                // A location error becomes a DataAction carrying the error, not a
                                // FailureAction.
                                MapViewAction.DataAction(
                                    MapDataViewModel(
                                        location = MapLocationViewModel(
                                            error = result.errorInfo
                                        )
                                    )
                                )
                            }
                        }
                    }
                    .toObservable()
            }
    }

    /**
     * Looks up the venue behind the selected feature by its originalSerial. The featureId is kept
     * in both outcomes, so a failed lookup still reports the selected feature, just without a
     * venue.
     */
    protected open fun selectFeaturePartials(mapView: MapView2): Observable<MapViewAction> {
        return mapView.selectFeatureIntent()
            .flatMap { mapFeature ->
                loadVenueUseCase.fetchVenue(VenueDTO(mapFeature.originalSerial))
                    .map { venueResult ->
                        when (venueResult) {
                            is VenueResult.Success -> MapViewAction.DataAction(
                                MapDataViewModel(
                                    venueModel = MapVenueViewModel(
                                        featureId = mapFeature.featureId,
                                        venue = venueResult.venue
                                    )
                                )
                            )
                            is VenueResult.Error -> MapViewAction.DataAction(
                                MapDataViewModel(
                                    venueModel = MapVenueViewModel(featureId = mapFeature.featureId)
                                )
                            )
                        }
                    }
                    .toObservable()
            }
    }

    /**
     * Level changes are tracked, then passed on as a DataAction that sets only the level.
     */
    protected open fun levelPartials(mapView: MapView2): Observable<MapViewAction> {
        return mapView.selectLevelIntent()
            .doOnNext { trackLevel(it) }
            .map { mapLevelViewModel ->
                MapViewAction.DataAction(
                    MapDataViewModel(
                        level = mapLevelViewModel.level
                    )
                )
            }
    }

    /**
     * Uses the same venue lookup as the loading path, but without the map. Success redraws the
     * highlights, and an error yields a FailureAction.
     */
    protected open fun highlightPartialsFor(mapView: MapView2): Observable<MapViewAction> =
        mapView.highlightFeatureIntent()
            .flatMap { mapRegion ->
                loadVenueUseCase.getVenues(MapRegionDTO(mapRegion.id))
                    .map { result ->
                        when (result) {
                            is VenueListResult.Success -> {
                                MapViewAction.DataAction(
                                    MapDataViewModel(
                                        venueHighlightViewModel = VenueHighlightViewModel(
                                            venues = result.venues.toMutableList(),
                                            draw = true
                                        )
                                    )
                                )
                            }
                            is VenueListResult.Error -> MapViewAction.FailureAction(result.reason)
                        }
                    }
                    .toObservable()
            }

    protected open fun trackCenterEvent() {
        analyticsTrackUseCase.trackEvent(MapCenterEvent())
    }

    /**
     * Ends the state stream, so nothing more is rendered. A disposed CompositeDisposable also
     * disposes any subscription added to it later.
     */
    override fun onCleared() {
        super.onCleared()
        stateHolder.dispose()
    }

    protected open fun trackFindMe(findMeViewModel: FindMeViewModel) {
        analyticsTrackUseCase.trackEvent(FindMeEvent(findMeViewModel)) {
            it.withoutCoords()
        }
    }

    protected open fun trackLevel(mapLevelViewModel: MapLevelViewModel) {
        analyticsTrackUseCase.trackEvent(FloorChangeEvent(mapLevelViewModel.level))
    }

    protected open fun trackNavigation(navigationViewModel: MapNavigationViewModel) {
        analyticsTrackUseCase.trackEvent(RouteToHereEvent(navigationViewModel)) {
            it.withoutStartingCoords()
        }
    }

    companion object {
        /**
         * Has the accumulator shape that scan needs: each action computes the next state from the
         * current one.
         */
        private fun reduceState(currentState: MapViewState, partialState: MapViewAction) =
            partialState.reduce(currentState)
    }
}
