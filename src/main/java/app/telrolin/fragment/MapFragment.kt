/*
 * Shows an indoor map for one venue region and wires it to a presenter in a model-view-intent
 * style. Taps on the map, buttons and widgets are pushed into Rx subjects, and each subject is
 * exposed as an intent observable delivered on the io scheduler. Each MapViewState that reaches
 * render switches between the loading, error and map layouts and then drives the map SDK view.
 * onCreate must resolve the module before the base class builds the presenter, and onViewCreated
 * binds the widgets. onActivityCreated then starts the presenter with a saved or fresh state. The
 * last rendered state is saved so the map can be rebuilt after recreation.
 */
package app.telrolin.fragment

import app.analytics.AnalyticsComponent
import app.analytics2.EventTracker
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import com.pritelor.core.activity.NavActivity
import com.pritelor.core.model.CoreModel
import com.pritelor.lanbemex.view.widget.NavigationView
import com.selbero.azimov.model.ThemeResources
import app.map.events.DataObjectInfo
import app.map.events.FloorButtonEvent
import app.map.events.InfoButtonInfoPanelEvent
import app.lanbemex.TelroLinCreator
import app.lanbemex.LanbeMexConfig
import app.lanbemex.LanbeMexModule
import app.lanbemex.R
import app.lanbemex.getFeatureLocationBySerial
import app.lanbemex.hideLogoAndAttribution
import app.lanbemex.navigateRouteBetween
import app.lanbemex.setMapLevel
import app.lanbemex.zoomToPoints
import app.bus.EventBus
import app.events.FavoriteGroup
import map.feature.MapModule
import io.Subscribe
import app.map.model.CenterViewModel
import app.map.model.FindMeViewModel
import app.map.model.MapDataViewModel
import app.map.model.MapFeatureViewModel
import app.map.model.MapLevelViewModel
import app.map.model.MapNavigationViewModel
import app.map.model.MapRegionViewModel
import app.map.model.NavigationLocationViewModel
import app.map.model.NavigationMode
import app.map.model.VenueViewModel
import app.navigation.directions.LocationErrorHandler
import app.state2.MapViewState
import mvp.BaseFragment
import app.util.AppLog
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.schedulers.Schedulers
import io.reactivex.rxjava3.subjects.BehaviorSubject
import io.reactivex.rxjava3.subjects.PublishSubject
import app.util.ReplaceInfoUtil

/**
 * Fragment that handles the display of the indoor map.
 */
open class MapFragment : BaseFragment<MapView2, MapPresenterBase>(), MapView2,
        NavigationView.NavigationMapView {

    /**
     * Holds the widget subscriptions made in onViewCreated. clear() in onDestroyView disposes them
     * but keeps the composite usable, so a later view of the same fragment instance can add new
     * ones.
     */
    private val disposables = CompositeDisposable()

    /**
     * Resolved in onCreate from the creator registry. It supplies the data sources, config, venue
     * picker route and the argument key for the region ID.
     */
    private lateinit var telroLinScreenComponent: LanbeMexModule

    private lateinit var config: LanbeMexConfig

    private lateinit var mapView: com.prisaza.dm.android.mapsdk.MapView

    private lateinit var emptyView: com.pritelor.lanbemex.view.widget.TelroLinEmptyView

    private lateinit var bottomBar: RelativeLayout

    private lateinit var levelSelector: com.pritelor.lanbemex.view.widget.LevelSelector

    private lateinit var mapVenueView: com.pritelor.lanbemex.view.widget.VenueInfoView

    private lateinit var findMeButton: TextView

    private lateinit var centerButton: TextView

    private lateinit var navigationView: com.pritelor.lanbemex.view.widget.NavigationView

    private lateinit var locationErrorHandler: LocationErrorHandler

    /**
     * The last state passed to render. It stays null until the first render and is written to the
     * bundle in onSaveInstanceState.
     */
    private var currentState: MapViewState? = null

    /**
     * A BehaviorSubject replays its latest value to a late subscriber, so an intent pushed here
     * before the intent observables are subscribed is still delivered.
     */
    private val showLoading = BehaviorSubject.create<MapRegionViewModel>()
    private val center = BehaviorSubject.create<CenterViewModel>()
    /**
     * A PublishSubject replays nothing, so only level picks made after subscription reach the
     * presenter. It is fed both by the level selector and by levelChanges.
     */
    private val selectLevel = PublishSubject.create<MapLevelViewModel>()
    // Level changes made by the map itself, forwarded into selectLevel
    private val levelChanges = BehaviorSubject.create<MapLevelViewModel>()
    private val selectFeature = BehaviorSubject.create<MapFeatureViewModel>()
    private val highlightFeature = BehaviorSubject.create<MapRegionViewModel>()
    private val findMe = BehaviorSubject.create<FindMeViewModel>()
    private val navigate = BehaviorSubject.create<MapNavigationViewModel>()

    private lateinit var analyticsTrackUseCase: EventTracker

    override fun onCreate(savedInstanceState: Bundle?) {
        val factory = CoreModel.getInstance()
            .getFeature(MapModule::class.java)
            .creatorRegistry
        // The creator is looked up by its class name. A missing entry, or one of another type,
        // makes this cast throw.
        val provider = factory.getCreator(TelroLinCreator::class.java.name) as TelroLinCreator
        telroLinScreenComponent = provider.lanbeMexModule
        config = telroLinScreenComponent.config

        // Fetched before super.onCreate as well, because createPresenter passes it to the
        // presenter.
        analyticsTrackUseCase = CoreModel.getInstance()
                .getComponent(AnalyticsComponent::class.java).analyticsTrackUseCase

        // The creator must be resolved before super.onCreate, because the base class is expected
        // to build the presenter there and createPresenter reads telroLinScreenComponent and
        // config, which would otherwise still be uninitialized lateinit properties.
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_deep_map, container, false)
    }

    override fun getMvpView(): MapView2 {
        return this
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful place-picker result with data goes to the navigation widget. Other
        // request codes go only to the base class.
        if (requestCode == REQUEST_ANDROID_PLACE && resultCode == Activity.RESULT_OK && data != null) {
            navigationView.handlePlaceResult(data)
        }
    }

    /**
     * Builds the presenter from the module's loader, venue source, location source and route
     * processor. All of these come from fields set in onCreate.
     */
    override fun createPresenter(): MapPresenterBase {
        val mapDataSource = this.telroLinScreenComponent.features.telroLinLoader
        val venuesDataSource = this.telroLinScreenComponent.features.venueDataSource
        val locationDataSource = this.telroLinScreenComponent.features.locationSource
        val routeProcessor = this.telroLinScreenComponent.features.navigationProcessor
        return MapFeaturePresenter(mapDataSource, venuesDataSource, locationDataSource,
                routeProcessor, this.config, analyticsTrackUseCase)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Reads the state under the same key used by onSaveInstanceState. With no bundle, or a
        // null entry, it starts from MapViewState(true).
        val state = savedInstanceState?.getParcelable<MapViewState>("current_state") ?: MapViewState(true)
        this.getPresenter().initialize(state)
        // A venue load is requested only for a loading state. A restored loaded state skips it and
        // relies on its data, whose reload flag was set when saving.
        if (state.loading) {
            loadVenueFromArguments()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Set up the map view
        mapView = view.findViewById(R.id.map_view)
        // The SDK map view receives its lifecycle calls from this fragment's callbacks, starting
        // here with the saved bundle.
        mapView.onCreate(savedInstanceState)
        if (!config.isLogoShown) {
            mapView.hideLogoAndAttribution()
        }

        emptyView = view.findViewById(R.id.ev_map)
        emptyView.bind(config, false)
        val loadObservable = emptyView.buttonObservable
        // The empty view's button retries the load, using the region ID taken from the arguments.
        disposables.add(loadObservable.subscribe { loadVenueFromArguments() })

        bottomBar = view.findViewById(R.id.bottom_bar)
        bottomBar.setBackgroundColor(ThemeResources.getColorRes(context, R.color.lanbemex_bottom_bar_background))

        view.findViewById<View>(R.id.bottom_bar_divider).setBackgroundColor(ThemeResources.getColorRes(context, R.color.lanbemex_bottom_bar_divider))

        this.mapVenueView = view.findViewById(R.id.map_venue_view)
        mapVenueView.setBackgroundColor(ThemeResources.getColorRes(context, R.color.lanbemex_venue_background))
        mapVenueView.bind(config)
        // The info button logs an analytics event and then refreshes the venue model through
        // ReplaceInfoUtil.
        disposables.add(mapVenueView.infoObservable.subscribe {
            analyticsTrackUseCase.trackEvent(InfoButtonInfoPanelEvent(DataObjectInfo(it)))
            ReplaceInfoUtil.refreshModel(it)
        })
        disposables.add(mapVenueView.navObservable.subscribe {
            // Tapping navigate in the venue panel starts planning with the venue as origin; the
            // user location is filled in as destination only with find-my-location on, otherwise
            // the destination is left for the user to choose.
            navigate.onNext(MapNavigationViewModel(
                    origin = NavigationLocationViewModel(
                            title = it.name(),
                            subtitle = it.originalSerial,
                            route = DataObjectInfo(it)
                    ),
                    destination = if (config.isFindMyLocationEnabled) {
                        NavigationLocationViewModel(
                                location = mapView.getUserLocation(),
                                pan = true
                        )
                    } else {
                        null
                    },
                    mode = NavigationMode.PLANNING,
                    rerouting = true))
        })

        this.levelSelector = view.findViewById(R.id.level_selector)
        levelSelector.bind(config)
        // Raw selector values are wrapped in MapLevelViewModel. Map-driven changes from
        // levelChanges join the same selectLevel stream on the next line, so the presenter sees
        // both alike.
        disposables.add(levelSelector.observable
                .map<MapLevelViewModel> { MapLevelViewModel(it) }
                .subscribe(selectLevel::onNext))
        disposables.add(levelSelector.onOpenObservable.subscribe { currentLevel -> analyticsTrackUseCase.trackEvent(FloorButtonEvent(currentLevel)) })
        disposables.add(levelChanges.subscribe(selectLevel::onNext))

        this.findMeButton = view.findViewById(R.id.tv_find_me)
        findMeButton.setTextColor(ThemeResources.getColorRes(context, R.color.lanbemex_bottom_bar_text))
        findMeButton.setTextSize(ThemeResources.getDimenRes("lanbemex_bottom_bar_text_size", R.dimen.lanbemex_bottom_bar_text_size).toFloat())
        findMeButton.setText(config.findMeTitle)
        // A manual find-me carries the current user location and the floor shown in the selector,
        // and it is flagged as user-triggered.
        findMeButton.setOnClickListener {
            findMe.onNext(FindMeViewModel(
                    userTriggered = true,
                    userLocation = mapView.getUserLocation(),
                    currentFloor = levelSelector.selectedLevel
            ))
        }

        // The button is hidden when find-my-location is off, so no user-triggered find-me can be
        // sent.
        if (!config.isFindMyLocationEnabled) {
            findMeButton.setVisibility(View.GONE)
        }

        this.centerButton = view.findViewById(R.id.tv_center)
        centerButton.setTextColor(ThemeResources.getColorRes(context, R.color.lanbemex_bottom_bar_text))
        centerButton.setTextSize(ThemeResources.getDimenRes("lanbemex_bottom_bar_text_size", R.dimen.lanbemex_bottom_bar_text_size).toFloat())
        centerButton.setText(config.centerTitle)

        if (!config.isCenterButtonEnabled) {
            centerButton.setVisibility(View.GONE)
        }

        this.navigationView = view.findViewById(R.id.navigation_view)
        val directionFactory = this.telroLinScreenComponent.features.directionFormatter
        // Passes this fragment in as the map side of the navigation widget, together with the
        // formatter used for directions.
        navigationView.initialize(this, directionFactory, config)
        // The toggle's boolean says whether the destination or the origin is being picked. It
        // becomes the is_to parameter of the picker route.
        disposables.add(navigationView.planningToggleObservable.subscribe { launchNavigation(it) })
        // Route updates from the navigation widget are fed straight into the navigate subject, so
        // they reach the presenter as navigation intents.
        navigationView.navigationUpdateObservable.subscribe(navigate)

        // Used by showMapState to resolve location and navigation errors, and by
        // onRequestPermissionsResult to finish permission prompts.
        this.locationErrorHandler = LocationErrorHandler(this, config)
    }

    /**
     * Launches the navigation activity to pick a route end point.
     * @param isTo Are we picking route to or from
     */
    private fun launchNavigation(isTo: Boolean) {
        val intent = Intent(this.context, NavActivity::class.java)
        // Bundle.getLong yields 0 when the key is absent. For example, route R, region 42 and isTo
        // false give R?map_region_id=42&is_to=false&title= followed by the string resource.
        intent.putExtra("navigation", Uri.parse("${telroLinScreenComponent.venuePickerRoute}?map_region_id=" +
                "${this.arguments?.getLong(telroLinScreenComponent.mapRegionIdArgumentKey)}&is_to=$isTo&title=" +
                getString(R.string.lanbemex_navigation_title)))
        // The picked place comes back through onActivityResult under REQUEST_ANDROID_PLACE and is
        // handed to navigationView.
        startActivityForResult(intent, REQUEST_ANDROID_PLACE)
    }

    override fun onStart() {
        super.onStart()
        mapView.onStart()
    }

    override fun onResume() {
        super.onResume()
        mapView.onResume()
        // Registration makes onFavoriteChange receive FavoriteGroup events from the bus.
        EventBus.register(this)
    }

    override fun onPause() {
        super.onPause()
        mapView.onPause()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Marking the data as needing reload makes showMapState call setData after restoration,
        // instead of drawing into a map view that has no data yet.
        currentState?.data?.reload = true
        outState.putParcelable("current_state", currentState)
        super.onSaveInstanceState(outState)
    }

    override fun onStop() {
        EventBus.unregister(this)
        super.onStop()
        mapView.onStop()
    }

    override fun onLowMemory() {
        mapView.onLowMemory()
        super.onLowMemory()
    }

    override fun onDestroyView() {
        // Tears down the SDK view and disposes the widget subscriptions before the base class
        // destroys the view.
        mapView.onDestroy()
        disposables.clear()
        super.onDestroyView()
    }

    @Subscribe
    fun onFavoriteChange(change: FavoriteGroup) {
        // The venue ID is read from the arguments under the key held in mapRegionIdArgumentKey; the
        // same key is used in launchNavigation and loadVenueFromArguments.
        val venueId = this.arguments?.getLong(telroLinScreenComponent.mapRegionIdArgumentKey)
        // The venue ID is null only when the fragment has no arguments. A missing key gives 0,
        // which is still sent as a highlight request.
        if (venueId != null) {
            highlightFeature.onNext(MapRegionViewModel(venueId))
        }
    }

    /**
     * Precedence is loading, then data, then error. A state with none of these changes nothing on
     * screen, but it still becomes currentState and is saved.
     */
    override fun render(state: MapViewState) {
        currentState = state
        if (state.loading) {
            showEmptyState()
        } else if (state.data != null) {
            showMapState(state.data!!)
        } else if (state.error != null) {
            showError(state.error!!)
        }
    }

    /**
     * Displays the specified error to the user and hides the
     * map view and other map controls.
     * @param throwable Exception we encountered
     */
    private fun showError(throwable: Throwable) {
        AppLog.error(TAG, throwable.message)
        // The empty view shows the error. The map, bottom bar, navigation widget and venue panel
        // are all hidden.
        emptyView.setError(throwable)
        mapView.setVisibility(View.GONE)
        bottomBar.setVisibility(View.GONE)
        navigationView.setVisibility(View.GONE)
        mapVenueView.setVisibility(View.GONE)
    }

    /**
     * Displays an empty state to the user when we are loading
     * data.
     */
    private fun showEmptyState() {
        // Uses the same hiding as showError, but the empty view shows its loading indicator
        // instead of an error.
        emptyView.showLoading()
        mapView.setVisibility(View.GONE)
        bottomBar.setVisibility(View.GONE)
        navigationView.setVisibility(View.GONE)
        mapVenueView.setVisibility(View.GONE)
    }

    /**
     * Displays the specified map state to the user.
     * @param viewModel Map state to display
     */
    private fun showMapState(viewModel: MapDataViewModel) {
        // The navigation widget and venue panel start hidden. renderMap shows the venue panel
        // again only when the state carries a venue.
        emptyView.setVisibility(View.GONE)
        mapView.setVisibility(View.VISIBLE)
        navigationView.setVisibility(View.GONE)
        mapVenueView.setVisibility(View.GONE)

        // The ready delegate is set on every call. With reload, setData is called and rendering
        // waits for the delegate. Without reload, an initialized map renders at once. Otherwise it
        // waits for the delegate.
        mapView.setReadyDelegate { renderMap(viewModel) }
        if (viewModel.reload) {
            mapView.setData(viewModel.map)
        } else if (mapView.isNativeInitialized()) {
            renderMap(viewModel)
        }

        // Location errors go to the handler. If the user resolves one, a user-triggered find-me is
        // sent again.
        viewModel.location?.let { location ->
            location.error?.let { error ->
                locationErrorHandler.handleLocationError(error,
                        object : LocationErrorHandler.ResolutionListener {
                            override fun onResolved() {
                                findMe.onNext(FindMeViewModel(userTriggered = true))
                            }
                        }
                )
            }
        }

        // A navigation error is handled the same way. On resolution, the same navigation model is
        // re-sent as an intent.
        viewModel.navigation?.let { navigation ->
            navigation.error?.let { error ->
                locationErrorHandler.handleLocationError(error,
                        object : LocationErrorHandler.ResolutionListener {
                            override fun onResolved() {
                                navigate.onNext(navigation)
                            }
                        }
                )
            }
        }
    }

    /**
     * Renders the map controls with the given view model.
     * @param viewModel View model data for the map view
     */
    private fun renderMap(viewModel: MapDataViewModel) {
        bottomBar.setVisibility(View.VISIBLE)

        // Set up the 3D mode when the data is reloaded
        if (viewModel.reload) {
            mapView.set3DMode(config.is3DModeEnabled, false)
        }

        // Initialize the level data and set the correct
        // level
        val levels = ArrayList<Int>()
        // downTo is inclusive and descending. For example, a maximum of 3 and a minimum of -1 give
        // [3, 2, 1, 0, -1], top floor first.
        levels.addAll(mapView.getMaximumLevel() downTo mapView.getMinimumLevel())
        levelSelector.setLevels(levels)
        viewModel.level?.let { level ->
            levelSelector.selectedLevel = level
            mapView.setMapLevel(level)
        }

        // Center the map on the venue ID if called for
        // so
        viewModel.centerModel?.let { center ->
            if (center.pan && center.centerIds.isNotEmpty()) {
                val featureIds = mapView.getLocator().getFeatureIdByOriginalSerial(center.centerIds.first())
                val feature = mapView.getLocator().getFeatureById(featureIds)

                // Update the level selector
                feature.getAttributes()["level"]?.let { strLevel ->
                    (strLevel as String).toInt().let { level ->
                        levelChanges.onNext(MapLevelViewModel(level))
                    }
                }

                mapView.moveToFeatures(center.centerIds.toTypedArray(), true)
            }

            // The listener is replaced on each render that has a center model, so a tap re-sends
            // the latest center IDs with pan set to true.
            centerButton.setOnClickListener {
                this.center.onNext(CenterViewModel(center.centerIds, true))
            }
        }

        // Highlight any venues that we want to highlight
        viewModel.venueHighlightViewModel?.let { venueHighlightViewModel ->
            if (venueHighlightViewModel.draw) {
                venueHighlightViewModel.venues.forEach { venue ->
                    if (venue.favorite) {
                        mapView.highlightFeatureWithOriginalSerial(venue.originalSerial)
                    } else {
                        mapView.unHighlightFeatureWithOriginalSerial(venue.originalSerial)
                    }
                }
            }
        }
        
        // Select the venue
        viewModel.venueModel?.let { venueModel ->
            venueModel.venue?.let { venue ->
                mapVenueView.setVisibility(View.VISIBLE)
                activity?.let {
                    mapVenueView.bindVenue(VenueViewModel(venue), it)
                }
            }
            
            mapView.selectFeatureWithId(venueModel.featureId)
            if (venueModel.pan) {
                mapView.moveToFeature(venueModel.featureId, true)
            }
        }

        // Setup the location display
        viewModel.location?.let { location ->
            if (location.location != null) {
                mapView.apply {
                    updateLocation(location.location!!)
                    if (location.pan) {
                        showUserLocation(true)
                        moveToCenterCoordinate(location.location!!, true)
                        location.level?.let { level ->
                            levelSelector.selectedLevel = level
                            setMapLevel(level)
                        }
                        findMe.onNext(FindMeViewModel(false))
                    } else {
                        // Without pan, the dot hides when the user is on another level. For
                        // example, a shown level of 2 with the user on 1 hides it, and a null user
                        // level keeps it visible.
                        if (viewModel.level != location.level && location.level != null) {
                            showUserLocation(false)
                        } else {
                            showUserLocation(true)
                        }
                    }

                }
            } else if (location.error != null) {
                mapView.showUserLocation(false)
            }
        } ?: run {
            mapView.showUserLocation(false)
        }

        // Setup the navigation display
        viewModel.navigation?.let { navigation ->
            var origin = navigation.origin
            // An endpoint with a subtitle but no location is resolved on the map through its title
            // and subtitle. The navObservable sets the subtitle to the venue serial.
            if (origin?.subtitle != null && origin.location == null) {
                origin = this.mapView.getFeatureLocationBySerial(origin.title, origin.subtitle ?: "")
            }
            var destination = navigation.destination
            if (destination?.subtitle != null && destination.location == null) {
                destination = this.mapView.getFeatureLocationBySerial(destination.title, destination.subtitle ?: "")
            }
            // The rebuilt model carries origin, destination, mode, progress, pan and error to the
            // widget.
            navigationView?.setMapInfo(
                    MapNavigationViewModel(
                            origin = origin,
                            destination = destination,
                            mode = navigation.mode,
                            progress = navigation.progress,
                            pan = navigation.pan,
                            error = navigation.error
                    )
            )
        } ?: run {
            // With no navigation in the state, any route on the map is cancelled and the widget is
            // hidden.
            mapView.cancelNavigation()
            navigationView?.hide()
        }

        // Listen to map tap events
        mapView.setTapDelegate(object: com.prisaza.dm.android.mapsdk.MapView.TapDelegate {
            override fun onSingleTap(features: List<com.prisaza.dm.android.mapsdk.HDMFeature>?, location: com.prisaza.dm.android.mapsdk.HDMVec3?) {
                // Only the first tapped feature counts, and a null or empty list is ignored. A
                // missing serial is sent as an empty string.
                features?.firstOrNull()?.let {
                    selectFeature.onNext(MapFeatureViewModel(it.featureId, it.originalSerial ?: ""))
                }
            }

            override fun onLongPress(features: List<com.prisaza.dm.android.mapsdk.HDMFeature>?, location: com.prisaza.dm.android.mapsdk.HDMVec3?) {
                // Do nothing
            }
        })

        // A FindMeViewModel with start = false asks for the position without panning, and only
        // with find-my-location on, matching the hidden find-me button otherwise.
        if (viewModel.location == null) {
            // Without a location yet, request the user's position
            // when enabled in the config
            if (config.isFindMyLocationEnabled) {
                findMe.onNext(FindMeViewModel(userTriggered = false))
            }
        }
    }

    /**
     * Each intent observable moves its emissions onto the io scheduler, so downstream presenter
     * work runs off the thread that pushed the value.
     */
    override fun loadingIntent(): Observable<MapRegionViewModel> {
        return showLoading
                .observeOn(Schedulers.io())
    }

    override fun centerIntent(): Observable<CenterViewModel> {
        return center
                .observeOn(Schedulers.io())
    }

    override fun selectLevelIntent(): Observable<MapLevelViewModel> {
        return selectLevel
                .observeOn(Schedulers.io())
    }

    override fun selectFeatureIntent(): Observable<MapFeatureViewModel> {
        return selectFeature
                .observeOn(Schedulers.io())
    }

    override fun highlightFeatureIntent(): Observable<MapRegionViewModel> {
        return highlightFeature
                .observeOn(Schedulers.io())
    }

    override fun findMeIntent(): Observable<FindMeViewModel> {
        return findMe
                .observeOn(Schedulers.io())
    }

    override fun navigationIntent(): Observable<MapNavigationViewModel> {
        return navigate
                .observeOn(Schedulers.io())
    }

    /**
     * Delegates to the navigateRouteBetween extension on the map view. Its nullable result is
     * passed back unchanged.
     */
    override fun resolveRouteInfo(navigationViewModel: MapNavigationViewModel): com.prisaza.dm.android.routing.MapRouteInfo? {
        return mapView.navigateRouteBetween(navigationViewModel)
    }

    private fun loadVenueFromArguments() {
        // Nothing is emitted only when there are no arguments. A missing key still emits region 0,
        // because getLong defaults to 0.
        this.arguments?.getLong(telroLinScreenComponent.mapRegionIdArgumentKey)?.let {
            showLoading.onNext(MapRegionViewModel(it))
        }
    }

    override fun drawRoute(points: List<com.prisaza.dm.android.routing.Router.Point>) {
        // zoomToPoints returns the level it settled on, and the selector is updated to show that
        // level.
        val level = mapView.zoomToPoints(points, config.zoomRadiusMultiplier)
        levelSelector.selectedLevel = level
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Forwards the result so the handler can finish any permission request it started.
        locationErrorHandler.onPermissionResult(requestCode, grantResults)
    }

    companion object {

        private const val TAG = "MapFragment"

        /**
         * Request code for the venue picker started in launchNavigation and matched in
         * onActivityResult.
         */
        private const val REQUEST_ANDROID_PLACE = 28
    }
}
