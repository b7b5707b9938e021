/*
 * Shows a venue on an embedded indoor map inside a details screen, with a header row, an empty or
 * error view, and a navigate button. createContentView looks up the map module and config from
 * CoreModel, inflates the layout, binds the header and click handlers, then creates a
 * MapPresenter, attaches itself and restores a starting DetailState before requesting the venue.
 * The venue serial, find-me and navigate requests are exposed as Rx streams for the attached
 * presenter, which answers through render. Host lifecycle callbacks reach the MapView only once it
 * exists, and onStop clears every subscription held in disposables.
 */
package app.telrolin.ui

import android.content.res.ColorStateList
import android.database.Cursor
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.ImageView
import com.pritelor.core.model.CoreModel
import com.pritelor.lanbemex.view.widget.TelroLinEmptyView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.prisaza.dm.android.mapsdk.MapView
import com.selbero.azimov.model.DataObject
import com.selbero.azimov.model.EventType
import com.selbero.azimov.model.ThemeResources
import com.selbero.azimov.model.Venue
import com.selbero.azimov.model.VenueCategory
import com.selbero.azimov.view.FavoriteView
import app.map.model.DetailDataViewModel
import app.map.model.DetailVenueViewModel
import app.map.model.FindMeViewModel
import app.map.model.MapNavigationViewModel
import app.ui.details.LifecycleHooks
import app.ui.details.ScreenHost
import app.sections.DetailsSection
import app.state2.DetailState
import app.events.Nav
import app.analytics.AnalyticsComponent
import app.analytics2.EventTracker
import app.map.events.DataObjectInfo
import app.map.events.TapFromDetailsEvent
import app.config.AppConfig
import app.lanbemex.TelroLinCreator
import app.lanbemex.LanbeMexConfig
import app.lanbemex.LanbeMexModule
import app.lanbemex.R
import app.lanbemex.hideLogoAndAttribution
import app.lanbemex.setMapLevel
import app.util.ImageLoader
import app.util.ModelHelper
import app.util.ReplaceInfoUtil
import app.util.ViewUtil
import map.feature.MapModule
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.schedulers.Schedulers
import io.reactivex.rxjava3.subjects.BehaviorSubject
import io.reactivex.rxjava3.subjects.PublishSubject

class TelroLinFragment(
        sectionInfo: Cursor,
        detailsView: ScreenHost,
        private val dataObject: DataObject
) : DetailsSection(sectionInfo, detailsView, dataObject), TelroLinView, LifecycleHooks {


    private lateinit var mapView: MapView
    private lateinit var emptyView: TelroLinEmptyView
    private lateinit var ivNavigate: FloatingActionButton

    private lateinit var presenter: TelroLinPresenter
    private lateinit var telroLinScreenComponent: LanbeMexModule
    private lateinit var config: LanbeMexConfig
    private lateinit var analyticsTrackUseCase: EventTracker

    private val disposables = CompositeDisposable(
    )
    /**
     * BehaviorSubject replays the latest venue request, so a subscriber that arrives after
     * loadVenue has emitted still receives it.
     */
    private val showLoading: BehaviorSubject<DetailVenueViewModel> = BehaviorSubject.create()
    private val findMe: PublishSubject<FindMeViewModel> = PublishSubject.create()
    private val navigate: PublishSubject<MapNavigationViewModel> = PublishSubject.create()

    override fun onCreate(state: Bundle?) {}

    override fun onRestore(state: Bundle?) {}

    override fun onSave(outState: Bundle?) {}

    override fun createContentView(parent: ViewGroup?): View {
        // The module comes from the creator registered under the TelroLinCreator class name; the
        // cast throws ClassCastException if that entry is another creator type. The config,
        // presenter and click handlers below all depend on this field.
        telroLinScreenComponent = CoreModel.getInstance()
                .getFeature(MapModule::class.java)
                .creatorRegistry
                .getCreator(TelroLinCreator::class.java.name)
                .let { (it as TelroLinCreator).lanbeMexModule }
        config = telroLinScreenComponent.config
        analyticsTrackUseCase = CoreModel.getInstance().getComponent<AnalyticsComponent>(AnalyticsComponent::class.java).analyticsTrackUseCase
        val view = LayoutInflater.from(context).inflate(R.layout.l_deep_map, parent, false)
        bindHeader(view)
        mapView = view.findViewById(R.id.map)
        if (!config.isLogoShown) {
            mapView.hideLogoAndAttribution()
        }
        emptyView = view.findViewById(R.id.ev_map)

        // The empty view's button retries by calling loadVenue again, which pushes a fresh request
        // through showLoading.
        emptyView.bind(config, true)
        disposables.add(
                emptyView
                        .buttonObservable
                        .subscribe {
                            loadVenue()
                        }
        )
        // A tap on the overlay above the map records an analytics event, then opens the full map
        // route for the same object.
        view.findViewById<View>(R.id.map_overlay)!!.setOnClickListener {
            analyticsTrackUseCase.trackEvent(TapFromDetailsEvent(DataObjectInfo(dataObject)))
            ReplaceInfoUtil.postWithOptions(Nav(telroLinScreenComponent.fullMapRoute, dataObject), true)
        }


        ivNavigate = view.findViewById(R.id.iv_navigate)
        ivNavigate.apply {
            imageTintList = ColorStateList.valueOf(ThemeResources.getColorRes(this@TelroLinFragment.context, R.color.navigate_icon_tint))
            backgroundTintList = ColorStateList.valueOf(ThemeResources.getColorRes(this@TelroLinFragment.context, R.color.navigate_background_tint))
            // This posts the same route as the overlay tap, but its bundle carries "navigate" =
            // true.
            setOnClickListener {
                ReplaceInfoUtil.postWithOptions(Nav(telroLinScreenComponent.fullMapRoute, dataObject).apply {
                    addBundleParams(
                            Bundle().apply {
                                putBoolean("navigate", true)
                            }
                    )
                }, true)
            }
        }


        // The presenter is built only after telroLinScreenComponent and config are set, because
        // createPresenter reads both. It is attached before restoreState so that any render call
        // triggered by the state has a view to draw on.
        presenter = createPresenter()
        presenter.attachView(this)
        presenter.restoreState(DetailState(true))
        loadVenue()
        return view

    }

    private fun bindHeader(view: View) {

        // An object that is not a Venue is converted through ModelHelper.asVenue, so the header
        // always describes a venue.
        val venueObj = when (val obj = dataObject) {
            is Venue -> obj
            else -> ModelHelper.asVenue(obj)
        }

        val headerView = view.findViewById<View>(R.id.header)
        val thumbnailView = headerView.findViewById<ImageView>(R.id.thumbnail)

        val isThumbnailVisible = AppConfig.isVenueRowThumbnailShown()

        if (isThumbnailVisible) {
            thumbnailView.visibility = View.VISIBLE

            (venueObj.primaryText ?: VenueCategory(venueObj.venueCategoryRef.toLong()).primaryText).also {
                ImageLoader.ImageRequest.load(thumbnailView, it)
                        .placeholder(ViewUtil.getPlaceholderDrawable(context, ViewUtil.PlaceholderType.VENUE))
                        .start()
            }
        } else {
            thumbnailView.visibility = View.GONE
        }
        val titleView: TextView = headerView.findViewById<TextView>(R.id.title)
        titleView.setText(venueObj.name())

        val subtitleView: TextView = headerView.findViewById<TextView>(R.id.subTitle)
        // The subtitle is hidden both when it is null and when it is an empty string.
        venueObj.subtitle?.let {
            if (it.isNotEmpty()) {
                subtitleView.text = it
            } else {
                subtitleView.visibility = View.GONE
            }
        }?: run {
            subtitleView.visibility = View.GONE
        }

        // The favorite toggle and header click are wired only when the section belongs to a
        // non-Venue object. Tapping the header then opens the venue for an EventType and refreshes
        // the model for anything else.
        headerView.findViewById<FavoriteView>(R.id.favorite).let { fav ->
            if (dataObject !is Venue) {
                activityRef.get()?.let {
                    fav.bindToItemWithSeparator(venueObj, "", it, AppConfig.isFavoriteSeparatorEnabledFor("venue"))
                }
                headerView.setOnClickListener {
                    if (dataObject is EventType) {
                        ReplaceInfoUtil.post(Nav(venueObj))
                    } else {
                        ReplaceInfoUtil.refreshModel(venueObj)
                    }
                }
            }
        }
        headerView.setPadding(0, 0, 0, 0)
    }

    /**
     * Applies one presenter update to a map that is ready. A reload resets 3D mode, pan selects
     * and centres the feature, favourites are highlighted, and the user-location dot is updated.
     */
    private fun applyDetailData(it: DetailDataViewModel) {
        if (it.reload) {
            mapView.set3DMode(config.is3DModeEnabled, false)
        }
        if (it.pan) {
            // The feature id is resolved from the original serial. If no feature has that id, the
            // selection, camera move and level change are all skipped.
            var fId = mapView.locator.getFeatureIdByOriginalSerial(it.originalSerial)
            mapView.locator.getFeatureById(fId)?.let {
                mapView.selectFeatureWithId(fId)
                mapView.moveToFeature(fId, false)
                var level: Int? = null
                // The level attribute is read as a String and parsed, for example "2" gives level
                // 2 and a missing attribute gives level 0. A non-numeric value throws
                // NumberFormatException.
                if (it.attributes["level"] != null) {
                    level = Integer.parseInt(it.attributes["level"] as String)
                }

                if (level != null) {
                    mapView.setMapLevel(level)
                } else mapView.setMapLevel(0)
            }
        }
        if (it.venueHighlightViewModel?.draw == true) {
            it.venueHighlightViewModel!!
                    .venues
                    .map {
                        // Each venue in the highlight model is highlighted when it is a favourite
                        // and un-highlighted otherwise, so earlier highlights are cleared.
                        if (it.favorite) {
                            mapView.highlightFeatureWithOriginalSerial(it.originalSerial)
                        } else {
                            mapView.unHighlightFeatureWithOriginalSerial(it.originalSerial)
                        }
                    }
        }
        it.location.apply {
            if (this == null) {
                mapView.showUserLocation(false)
            } else if (this?.location != null) {
                mapView.updateLocation(this.location!!)
                // For example, with the map on level 1 and the user on level 2, the dot is hidden.
                // A null user level shows it.
                val level = mapView.level
                // Hide the user's position only when it is known to be on another level
                if ((this.level == null || level != this.level) && this.level != null) {
                    mapView.showUserLocation(false)
                } else {
                    mapView.showUserLocation(true)
                }
            } else if (this?.error != null) {
                mapView.showUserLocation(false)
            }
        }
        // When no location is available, find-me is requested with false, but only if the config
        // enables it.
        if (it?.location == null) {
            if (config.isFindMyLocationEnabled) {
                findMe.onNext(FindMeViewModel(false))
            }
        }
    }

    private fun createPresenter(): TelroLinPresenter {
        return MapPresenter(
                telroLinScreenComponent.features.venueMapProvider,
                telroLinScreenComponent.features.venueDataSource,
                telroLinScreenComponent.features.navigationProcessor,
                telroLinScreenComponent.features.locationSource,
                config
        )
    }

    private fun hideNavigateButton() {
        ivNavigate.hide()
    }

    /**
     * The conversion runs on the io scheduler. Its serial is emitted with false into showLoading.
     * Each call adds one more disposable, which is cleared in onStop.
     */
    private fun loadVenue() {
        disposables.add(
                Single.create<Venue> {
                    it.onSuccess(ModelHelper.asVenue(dataObject))
                }
                        .subscribeOn(Schedulers.io())
                        .subscribe {
                            showLoading.onNext(DetailVenueViewModel(it.getSerialId(), false))
                        }
        )
    }

    /**
     * The ready delegate is registered before setData, so a reload is applied once the map
     * finishes loading. Without a reload, data is applied at once only if the native map is
     * already initialized; otherwise the delegate applies it later.
     */
    private fun showMapData(detailModel: DetailDataViewModel) {
        emptyView.visibility = View.GONE
        mapView.visibility = View.VISIBLE
        showNavigateButton()
        mapView.setReadyDelegate {
            applyDetailData(detailModel)
        }
        if (detailModel.reload) {
            mapView.setData(detailModel.map)
        } else {
            if (mapView.isNativeInitialized) {
                applyDetailData(detailModel)
            }
        }
    }

    /**
     * The error goes to the empty view, and the map and navigate button are hidden.
     */
    private fun showError(throwable: Throwable) {
        emptyView.setError(throwable)
        mapView.visibility = View.GONE
        hideNavigateButton()
    }

    /**
     * This is the loading display: the map is hidden and the empty view shows its progress state.
     */
    private fun showEmptyState() {
        mapView.visibility = View.GONE
        emptyView.showLoading()
        hideNavigateButton()
    }

    /**
     * The button stays hidden whenever navigation is disabled in the config.
     */
    private fun showNavigateButton() {
        if (config.isNavigationEnabled) {
            ivNavigate.show()
        }
    }

    /**
     * Returning false leaves back handling to the host.
     */
    override fun onBackPressed(): Boolean {
        return false
    }


    /**
     * Subscribers receive venue requests on the io scheduler, not on the thread that emitted them.
     */
    override fun observeLoading(): Observable<DetailVenueViewModel> {
        return showLoading.observeOn(Schedulers.io())
    }

    /**
     * Clearing disposables also ends the empty-view button subscription made in createContentView.
     */
    override fun onStop() {
        if (this::mapView.isInitialized) {
            mapView.onDestroy()
        }
        disposables.clear()
    }

    override fun observeFindMe(): Observable<FindMeViewModel> {
        return findMe.observeOn(Schedulers.io())
    }

    /**
     * The isInitialized guards let these callbacks arrive before createContentView without
     * throwing.
     */
    override fun onStart() {
        if (this::mapView.isInitialized) {
            mapView.onStart()
        }
    }

    override fun onRestart() {
        if (this::mapView.isInitialized) {
            mapView.onResume()
        }
    }

    override fun onBack() {
        if (this::mapView.isInitialized) {
            mapView.onStop()
        }
    }


    override fun onPause() {
        if (this::mapView.isInitialized) {
            mapView.onPause()
        }
    }

    override fun observeNavigate(): Observable<MapNavigationViewModel> {
        return navigate.observeOn(Schedulers.io())
    }

    /**
     * Loading takes priority over data, and data over error. A state with none of these leaves the
     * screen as it is.
     */
    override fun render(state: DetailState) {

        if (state.loading) {
            showEmptyState()
        } else if (state.data != null) {
            showMapData(state.data)
        } else if (state.error != null) {
            showError(state.error)
        }

    }
}
