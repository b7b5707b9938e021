/*
 * Shows one venue on a map as the view half of an MVP pair. Lifecycle callbacks are forwarded to
 * the MapView. User actions are pushed into three PublishSubjects that reach the presenter through
 * the observe methods on the io scheduler. The presenter answers through render with a
 * DetailState: a loading state shows the empty view, an error goes to the empty view, and a data
 * state shows the map and applies selection, highlights, user location and route once the map is
 * ready. onCreate must resolve the module and config before super.onCreate, and onViewCreated must
 * bind every view before onActivityCreated can trigger the first load.
 */
package app.telrolin.ui

import android.app.Activity
import android.content.Intent
import android.content.res.ColorStateList
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.pritelor.core.activity.NavActivity
import com.pritelor.core.model.ProductCore
import com.pritelor.lanbemex.view.widget.TelroLinEmptyView
import com.pritelor.lanbemex.view.widget.NavigationView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.prisaza.dm.android.mapsdk.MapView
import com.prisaza.dm.android.routing.MapRouteInfo
import com.prisaza.dm.android.routing.Router
import com.selbero.azimov.model.ThemeResources
import com.selbero.azimov.model.Venue
import app.map.model.DetailDataViewModel
import app.map.model.DetailVenueViewModel
import app.map.model.FindMeViewModel
import app.map.model.MapNavigationViewModel
import app.state2.DetailState
import app.analytics2.EventTracker
import app.map.events.CollapseFromDetailsEvent
import app.navigation.directions.LocationErrorHandler
import app.lanbemex.TelroLinCreator
import app.lanbemex.LanbeMexConfig
import app.lanbemex.LanbeMexModule
import com.pritelor.lanbemex.R
import app.lanbemex.getFeatureLocationBySerial
import app.lanbemex.hideLogoAndAttribution
import app.lanbemex.navigateRouteBetween
import app.lanbemex.setMapLevel
import app.lanbemex.zoomToPoints
import app.util.ModelHelper
import map.feature.MapModule
import app.analytics.AnalyticsComponent
import mvp.BaseFragment
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.subjects.PublishSubject
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.schedulers.Schedulers

class TelroLinFragment2 : BaseFragment<TelroLinView, TelroLinPresenter>(), TelroLinView,
    NavigationView.NavigationMapView {

    /**
     * Resolved in onCreate from the map feature's creator registry; it supplies the features the
     * presenter needs, the config and the venue picker route used by startNavigationActivity.
     */
    private lateinit var telroLinScreenComponent: LanbeMexModule
    private lateinit var config: LanbeMexConfig
    private lateinit var analyticsTrackUseCase: EventTracker
    private lateinit var mapView: MapView
    private lateinit var navigationView: NavigationView
    private lateinit var emptyView: TelroLinEmptyView
    private lateinit var ivMinimize: FloatingActionButton

    private lateinit var locationErrorHandler: LocationErrorHandler

    /**
     * viewDisposables holds view-bound subscriptions such as the retry button and venue loads.
     * mapDisposables holds at most the current planning-toggle subscription. onDestroyView clears
     * both rather than disposing them, so they stay usable when a new view is created.
     */
    private val viewDisposables = CompositeDisposable()
    private val mapDisposables = CompositeDisposable()

    /**
     * These subjects never complete; they only carry UI events, and the observe methods move
     * delivery onto the io scheduler.
     */
    private val showLoading = PublishSubject.create<DetailVenueViewModel>()
    private val findMe = PublishSubject.create<FindMeViewModel>()
    private val navigate = PublishSubject.create<MapNavigationViewModel>()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mapView = view.findViewById(R.id.map_view)
        // The MapView needs its own lifecycle calls starting with onCreate; the start, resume,
        // pause, stop, low-memory and destroy callbacks below forward the fragment's events to it.
        mapView.onCreate(savedInstanceState)
        if (!config.isLogoShown) {
            mapView.hideLogoAndAttribution()
        }
        navigationView = view.findViewById(R.id.navigation_view)
        navigationView.initialize(
            this, telroLinScreenComponent.features.directionFormatter, config,
            true
        )
        // Navigation panel updates feed straight into navigate, the same subject that
        // LocationErrorHandler re-emits into after a resolution, so both reach observeNavigate.
        navigationView.navigationUpdateObservable.subscribe(navigate)

        emptyView = view.findViewById(R.id.ev_map)
        emptyView.bind(config, false)
        // The empty view's button retries the venue load; the subscription lives until
        // onDestroyView clears viewDisposables.
        viewDisposables.add(emptyView.buttonObservable.subscribe { loadVenue() })

        ivMinimize = view.findViewById(R.id.iv_minimize)
        // Icon and background tints come from theme colours at runtime rather than from the
        // layout.
        ivMinimize.imageTintList =
            ColorStateList.valueOf(ThemeResources.getColorRes(context, R.color.background_main))
        ivMinimize.backgroundTintList =
            ColorStateList.valueOf(ThemeResources.getColorRes(context, R.color.primary_colour))

        // It is created with the fragment itself because onRequestPermissionsResult forwards
        // permission results to it.
        locationErrorHandler = LocationErrorHandler(this, config)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // With no saved state, a fresh DetailState(true) starts in loading mode, so the venue load
        // is triggered below.
        val state = savedInstanceState?.getParcelable<DetailState>("current_state")
            ?: DetailState(true)
        // The presenter receives the restored or fresh state before any load event is emitted on
        // showLoading.
        presenter.restoreState(state)
        if (state.loading) {
            loadVenue()
        }
    }

    /**
     * The map module and config are resolved before super.onCreate because the base class may
     * create the presenter there, and createPresenter reads telroLinScreenComponent and config.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        telroLinScreenComponent = (ProductCore.getInstance().getFeature(MapModule::class.java)
            .creatorRegistry.getCreator(TelroLinCreator::class.java.name) as TelroLinCreator).lanbeMexModule
        config = telroLinScreenComponent.config
        analyticsTrackUseCase = ProductCore.getInstance().getComponent(AnalyticsComponent::class.java)
            .analyticsTrackUseCase
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_deep_map, container, false)
    }

    override fun onStart() {
        super.onStart()
        mapView.onStart()
    }

    override fun onDestroyView() {
        // The map is destroyed with the view that onCreateView inflated, not in onDestroy.
        // Clearing both disposables stops callbacks from touching views that no longer exist.
        mapView.onDestroy()
        viewDisposables.clear()
        mapDisposables.clear()
        super.onDestroyView()
    }

    override fun onStop() {
        super.onStop()
        mapView.onStop()
    }

    override fun onLowMemory() {
        mapView.onLowMemory()
        super.onLowMemory()
    }

    override fun onPause() {
        super.onPause()
        mapView.onPause()
    }

    override fun onResume() {
        super.onResume()
        mapView.onResume()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        locationErrorHandler.onPermissionResult(requestCode, grantResults)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful result from the picker started by startNavigationActivity, with
        // non-null data, reaches the navigation view; cancelled picks and other request codes are
        // ignored.
        if (requestCode == REQUEST_CODE_PLACES && resultCode == Activity.RESULT_OK && data != null) {
            navigationView.handlePlaceResult(data)
        }
    }

    /**
     * Called through the base class; it reads lateinit fields, so it depends on onCreate having
     * set them first.
     */
    override fun createPresenter(): TelroLinPresenter {
        return MapPresenter(
            telroLinScreenComponent.features.venueMapProvider,
            telroLinScreenComponent.features.venueDataSource,
            telroLinScreenComponent.features.navigationProcessor,
            telroLinScreenComponent.features.locationSource,
            config
        )
    }

    override fun getMvpView(): TelroLinView {
        return this
    }

    override fun render(state: DetailState) {
        // Branches are checked in order: loading beats data, and data beats error. A state with
        // none of the three leaves the screen unchanged.
        when {
            state.loading -> showEmpty()
            state.data != null -> renderDetail(state.data!!)
            state.error != null -> showError(state.error!!)
        }
    }

    override fun drawRoute(points: List<Router.Point>) {
        // The camera fits the given points, widened by config.zoomRadiusMultiplier.
        mapView.zoomToPoints(points, config.zoomRadiusMultiplier)
    }

    override fun observeLoading(): Observable<DetailVenueViewModel> {
        return showLoading.observeOn(Schedulers.io())
    }

    override fun observeFindMe(): Observable<FindMeViewModel> {
        return findMe.observeOn(Schedulers.io())
    }

    override fun resolveRouteInfo(navigationViewModel: MapNavigationViewModel): MapRouteInfo? {
        // Route info is computed by the map from the navigation request; a null result is returned
        // as is.
        return mapView.navigateRouteBetween(navigationViewModel)
    }

    override fun observeNavigate(): Observable<MapNavigationViewModel> {
        return navigate.observeOn(Schedulers.io())
    }

    private fun showEmpty() {
        // While loading, the map is hidden entirely rather than overlaid by the empty view.
        mapView.visibility = View.GONE
        emptyView.showLoading()
    }

    private fun showError(error: Throwable) {
        emptyView.setError(error)
        mapView.visibility = View.GONE
    }

    private fun loadVenue() {
        // When getNav() returns null nothing is emitted, so the screen stays in loading. Otherwise
        // the model is converted on the io scheduler, and the emitted view model carries the
        // venue's serialId and the PARAM_NAVIGATE flag, which is false when absent.
        getNav()?.let { nav ->
            viewDisposables.add(
                Single.create<Venue> { emitter ->
                    emitter.onSuccess(
                        ModelHelper.asVenue(
                            nav.getModel()
                        )
                    )
                }
                    .subscribeOn(Schedulers.io())
                    .subscribe { venue ->
                        showLoading.onNext(
                            DetailVenueViewModel(
                                venue.serialId,
                                navigate = nav.getFlag(PARAM_NAVIGATE, false)
                            )
                        )
                    })
        }
    }

    private fun renderDetail(state: DetailDataViewModel) {
        emptyView.visibility = View.GONE
        mapView.visibility = View.VISIBLE
        // The listener is replaced on every render, so the tracked event always carries the latest
        // venueInfo.
        ivMinimize.setOnClickListener {
            analyticsTrackUseCase.trackEvent(CollapseFromDetailsEvent(state.venueInfo))
            closeScreen()
        }

        // The ready delegate is reset on every render, so a map that finishes loading after
        // setData applies the newest state rather than an older one.
        mapView.setReadyDelegate { renderMapState(state) }

        // On reload the new map data is set and the ready delegate applies the state later.
        // Without reload, the state is applied now if the native map is already initialized. If
        // neither holds, nothing happens here and the ready delegate applies the state once the
        // map is ready.
        if (state.reload) {
            mapView.setData(state.map)
        } else if (mapView.isNativeInitialized) {
            renderMapState(state)
        }

        state.navigation?.let { navigation ->
            navigation.error?.let {
                locationErrorHandler.handleLocationError(it,
                    object : LocationErrorHandler.ResolutionListener {
                        override fun onResolved() {
                            navigate.onNext(navigation)
                        }
                    })
            }
        }
    }

    private fun renderMapState(state: DetailDataViewModel) {
        if (state.reload) {
            mapView.set3DMode(config.is3DModeEnabled, false)
        }
        if (state.pan) {
            // A serial with no matching feature selects nothing. A feature without a level
            // attribute is shown on level 0.
            state.originalSerial.let { serial ->
                val featureId = mapView.locator.getFeatureIdByOriginalSerial(serial)
                val feature = mapView.locator.getFeatureById(featureId)
                if (feature != null) {
                    mapView.selectFeatureWithId(featureId)
                    mapView.moveToFeature(featureId, false)
                    mapView.setMapLevel(feature.attributes["level"]?.toInt() ?: 0)
                }
            }
        }

        state.venueHighlightViewModel?.let { venueHighlight ->
            if (venueHighlight.draw) {
                // Each listed venue is set explicitly: favourites are highlighted and the rest are
                // un-highlighted, so stale highlights are removed. Nothing changes when draw is
                // false.
                venueHighlight.venues.forEach {
                    if (it.favorite) {
                        mapView.highlightFeatureWithOriginalSerial(it.originalSerial)
                    } else {
                        mapView.unHighlightFeatureWithOriginalSerial(it.originalSerial)
                    }
                }
            }
        }

        state.mapRegionId?.let { mapRegionId ->
            mapDisposables.clear()
            mapDisposables.add(navigationView.planningToggleObservable.subscribe { isTo ->
                startNavigationActivity(
                    isTo,
                    mapRegionId
                )
            })
        }

        // A location on the current level, or with no level, is shown; one on another level is
        // hidden. A location with no position but an error is hidden, and one with neither leaves
        // visibility as it was. No location object at all hides the user location.
        state.location?.let { location ->
            val newLocation = location.location
            if (newLocation != null) {
                mapView.updateLocation(newLocation)
                val level = mapView.level
                if (location.level == null || level == location.level) {
                    mapView.showUserLocation(true)
                } else {
                    // Hide location if user on different level
                    mapView.showUserLocation(false)
                }
            } else if (location.error != null) {
                mapView.showUserLocation(false)
            }
        } ?: run {
            mapView.showUserLocation(false)
        }

        state.navigation?.let { navInfo ->
            // Points that only carry a serial are resolved to a feature location on the map
            val originLocation = navInfo.origin.let { n ->
                if (n?.subtitle != null && n.location == null) {
                    mapView.getFeatureLocationBySerial(n.title, n.subtitle.orEmpty())
                } else {
                    n
                }
            }
            val destinationLocation = navInfo.destination.let { n ->
                if (n?.subtitle != null && n.location == null) {
                    mapView.getFeatureLocationBySerial(n.title, n.subtitle.orEmpty())
                } else {
                    n
                }
            }
            // The rebuilt model replaces only the endpoints and keeps mode, progress, pan and
            // error from the original. Without navigation, any active route is cancelled and the
            // panel is hidden.
            navigationView.setMapInfo(
                MapNavigationViewModel(originLocation, destinationLocation, navInfo.mode, navInfo.progress, navInfo.pan, navInfo.error)
            )
        } ?: run {
            mapView.cancelNavigation()
            navigationView.hide()
        }

        // The find-me request without location is only sent when find-my-location is enabled.
        if (state.location == null) {
            if (config.isFindMyLocationEnabled) {
                findMe.onNext(FindMeViewModel(false))
            }
        }
    }

    private fun closeScreen() {
        // In tablet portrait the screen is a back-stack entry of its host, so only it is popped;
        // otherwise the whole activity finishes.
        if (app.util.AppUtil.isTabletPortrait()) {
            parentFragmentManager.popBackStack()
        } else {
            activity?.finish()
        }
    }

    private fun startNavigationActivity(isTo: Boolean, regionId: Long) {
        val intent = Intent(context, NavActivity::class.java)
        // Builds a query on the venue picker route. Example: region 7 and from-mode give
        // map_region_id=7&is_to=false&title= followed by the localized navigation title.
        intent.putExtra(
            EXTRA_NAVIGATION,
            Uri.parse("${telroLinScreenComponent.venuePickerRoute}?$PARAM_MAP_REGION_ID=$regionId&$PARAM_IS_TO=$isTo&$PARAM_TITLE=${getString(
                R.string.navigation_title)}")
        )
        startActivityForResult(intent, REQUEST_CODE_PLACES)
    }

    companion object {
        /**
         * The same code is used by startActivityForResult and checked in onActivityResult.
         */
        const val REQUEST_CODE_PLACES = 29

        const val EXTRA_NAVIGATION = "navigation"

        const val PARAM_IS_TO = "is_to"

        const val PARAM_MAP_REGION_ID = "map_region_id"
        const val PARAM_TITLE = "title"

        /**
         * The flag is read from the navigation host in loadVenue.
         */
        const val PARAM_NAVIGATE = "navigate"
    }
}
