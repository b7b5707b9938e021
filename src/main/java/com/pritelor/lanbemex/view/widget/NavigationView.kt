/*
 * A RelativeLayout that shows route planning and step-by-step navigation for a map host, and
 * reports user actions as events instead of changing its own state. The host must call initialize
 * first: it inflates the layout and binds every lateinit view. After that, setMapInfo is the entry
 * point; it resolves route info through NavigationMapView and switches between the planning and
 * navigating panels. Clicks, pager swipes and place results become new MapNavigationViewModel
 * values on navigationUpdateSubject, and From/To taps go out on planningToggleSubject. A state
 * change therefore appears on screen only when a model comes back through setMapInfo.
 */
package com.pritelor.lanbemex.view.widget

import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Typeface
import android.text.InputType
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.prisaza.dm.android.routing.MapRouteInfo
import com.prisaza.dm.android.routing.Route
import com.prisaza.dm.android.routing.Router
import com.selbero.azimov.model.ThemeResources
import res.ColorRes
import app.lanbemex.LanbeMexConfig
import app.lanbemex.DimenRes
import app.lanbemex.IdRes
import app.res2.LayoutRes
import app.res2.StringRes
import app.navigation.directions.DirectionFormatter
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.subjects.PublishSubject
import app.map.model.MapNavigationViewModel
import app.map.model.NavigationLocationViewModel
import app.map.model.NavigationMode

@Suppress("TooManyFunctions")
class NavigationView @JvmOverloads constructor(
  context: Context,
  attrs: AttributeSet? = null,
  defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr) {

  // Map host that resolves routes and draws the current route part
  interface NavigationMapView {
    /**
     * May return null; setMapInfo then shows planning without a route summary, or, in NAVIGATE
     * mode, returns and leaves the screen unchanged.
     */
    fun resolveRouteInfo(navigationViewModel: MapNavigationViewModel): MapRouteInfo?
    fun drawRoute(routePoints: List<Router.Point>)
  }

  /**
   * These lateinit fields are assigned only in initialize, so using any method that touches them
   * before that throws UninitializedPropertyAccessException.
   */
  private lateinit var config: LanbeMexConfig
  private lateinit var navigationDirectionFactory: DirectionFormatter
  private lateinit var navigationView: NavigationMapView
  private lateinit var rlPlanningArea: RelativeLayout
  private lateinit var rlNavigationArea: RelativeLayout
  private lateinit var tvTitle: TextView
  private lateinit var etFrom: EditText
  private lateinit var etTo: EditText
  private lateinit var tvInfo: TextView
  private lateinit var tvStart: TextView
  private lateinit var ivBack: ImageView
  private lateinit var ivTime: ImageView
  private lateinit var ivPreviousStep: ImageView
  private lateinit var ivNextStep: ImageView
  private lateinit var tvStepIndicator: TextView
  private lateinit var vpDirections: WrapContentHeightViewPager

  /**
   * PublishSubject replays nothing, so a subscriber gets only the events emitted after it
   * subscribes.
   */
  private val planningToggleSubject = PublishSubject.create<Boolean>()
  private val navigationUpdateSubject = PublishSubject.create<MapNavigationViewModel>()

  /**
   * Exposed as Observable so outside code can subscribe but cannot emit.
   */
  val planningToggleObservable: Observable<Boolean>
    get() = planningToggleSubject

  val navigationUpdateObservable: Observable<MapNavigationViewModel>
    get() = navigationUpdateSubject

  /**
   * The last model shown. showNavigation compares against it to decide whether to rebuild the
   * pager, and resetPlanning and handlePlaceResult copy endpoints from it.
   */
  var navigationViewModel: MapNavigationViewModel? = null

  /**
   * Each call inflates the layout into this view again with attachToRoot true, then looks up and
   * themes the child views; the optional lockTo disables the To field.
   */
  fun initialize(
    navigationMapView: NavigationMapView,
    navigationDirectionFactory: DirectionFormatter,
    config: LanbeMexConfig,
    lockTo: Boolean = false
  ) {
    this.config = config
    this.navigationDirectionFactory = navigationDirectionFactory
    this.navigationView = navigationMapView

    LayoutInflater.from(context).inflate(LayoutRes.navigation_view, this, true)
    findViewById<RelativeLayout>(IdRes.rl_container).setBackgroundColor(
      ThemeResources.getColorRes(context, ColorRes.navigation_background)
    )

    rlPlanningArea = findViewById(IdRes.rl_planning_layout)
    rlPlanningArea.setBackgroundColor(ThemeResources.getColorRes(context, ColorRes.navigation_area_background))

    rlNavigationArea = findViewById(IdRes.rl_navigation_layout)
    rlNavigationArea.setBackgroundColor(ThemeResources.getColorRes(context, ColorRes.navigation_area_background))

    etFrom = findViewById(IdRes.et_start)
    // TYPE_NULL keeps the soft keyboard away, so the field acts as a button whose click emits on
    // planningToggleSubject.
    etFrom.inputType = InputType.TYPE_NULL
    etFrom.setOnClickListener { view: View -> onFromClicked(view) }
    // The TextView textSize setter treats this number as scaled pixels.
    etFrom.textSize = ThemeResources.getDimenRes(
      "lanbemex_navigation_view_text_size",
      DimenRes.lanbemex_navigation_view_text_size
    )
    etFrom.setTextColor(ThemeResources.getColorRes(context, ColorRes.navigation_field_text))
    etFrom.backgroundTintList =
      ColorStateList.valueOf(ThemeResources.getColorRes(context, ColorRes.navigation_field_tint))

    etTo = findViewById(IdRes.et_end)
    etTo.inputType = InputType.TYPE_NULL
    etTo.setOnClickListener { view: View -> onToClicked(view) }
    // With lockTo true the field is disabled, so taps on it emit no toggle event.
    etTo.isEnabled = !lockTo
    etTo.textSize = ThemeResources.getDimenRes(
      "lanbemex_navigation_view_text_size",
      DimenRes.lanbemex_navigation_view_text_size
    )
    etTo.setTextColor(ThemeResources.getColorRes(context, ColorRes.navigation_field_text))
    etTo.backgroundTintList =
      ColorStateList.valueOf(ThemeResources.getColorRes(context, ColorRes.navigation_field_tint))

    tvTitle = findViewById(IdRes.tv_title)
    tvTitle.setTextColor(ThemeResources.getColorRes(context, ColorRes.navigation_title_text))
    tvInfo = findViewById(IdRes.tv_time_details)
    tvInfo.setTextColor(ThemeResources.getColorRes(context, ColorRes.navigation_info_text))
    tvStart = findViewById(IdRes.tv_start_button)
    // Only the starting colour; showPlanning switches between the enabled and disabled colours
    // according to the endpoints.
    tvStart.setTextColor(ThemeResources.getColorRes(context, ColorRes.navigation_start_enabled))

    vpDirections = findViewById(IdRes.vp_navigate_view)
    ivBack = findViewById(IdRes.iv_back_button)
    ivBack.setOnClickListener { view: View -> onBackClicked(view) }
    ivBack.setColorFilter(ThemeResources.getColorRes(context, ColorRes.navigation_button_tint))
    ivPreviousStep = findViewById(IdRes.iv_previous_step)
    ivNextStep = findViewById(IdRes.iv_next_step)
    tvStepIndicator = findViewById(IdRes.tv_step_indicator)
    tvStepIndicator.setTextColor(ThemeResources.getColorRes(context, ColorRes.navigation_step_indicator_text))
    tvStepIndicator.textSize = ThemeResources.getDimenRes(
      "lanbemex_navigation_step_indicator_text_size",
      DimenRes.lanbemex_navigation_step_indicator_text_size
    )

    // Kept local because after setup only its click listener matters.
    val ivClose: ImageView = findViewById(IdRes.iv_close)
    ivClose.setOnClickListener { view: View -> onCloseClicked(view) }
    ivClose.setColorFilter(ThemeResources.getColorRes(context, ColorRes.navigation_button_tint))

    ivTime = findViewById(IdRes.iv_time)
    ivTime.setColorFilter(ThemeResources.getColorRes(context, ColorRes.navigation_time_icon))
    findViewById<ImageView>(IdRes.iv_start_icon).apply {
      setColorFilter(ThemeResources.getColorRes(context, ColorRes.navigation_start_icon))
    }
    findViewById<ImageView>(IdRes.iv_end_icon).apply {
      setColorFilter(ThemeResources.getColorRes(context, ColorRes.navigation_end_icon))
    }
    findViewById<View>(IdRes.navigation_line).apply {
      setBackgroundColor(ThemeResources.getColorRes(context, ColorRes.navigation_line))
    }
  }

  /**
   * false marks the From field; onToClicked sends true for the To field.
   */
  private fun onFromClicked(view: View) {
    planningToggleSubject.onNext(false)
  }

  private fun onToClicked(view: View) {
    planningToggleSubject.onNext(true)
  }

  private fun onBackClicked(view: View) {
    resetPlanning()
  }

  private fun onCloseClicked(view: View) {
    // The CANCEL model carries no origin or destination; the subscriber decides what to do with
    // it.
    navigationUpdateSubject.onNext(MapNavigationViewModel(mode = NavigationMode.CANCEL))
  }

  /**
   * Receives the model captured when setMapInfo last bound the listener, not necessarily the
   * stored navigationViewModel.
   */
  private fun onStartClicked(navigationViewModel: MapNavigationViewModel, view: View) {
    startNavigation(navigationViewModel)
  }

  /**
   * Switches to the navigating panel. It rebuilds the directions pager only for a model that
   * differs from the stored one, then refreshes the arrow colours and the step text, and draws the
   * current part when pan is set.
   */
  private fun showNavigation(navigationViewModel: MapNavigationViewModel, mapRouteInfo: MapRouteInfo) {
    rlPlanningArea.visibility = View.INVISIBLE
    rlNavigationArea.visibility = View.VISIBLE
    tvTitle.text = context.resources.getString(StringRes.navigation_title_navigating)
    ivBack.visibility = View.VISIBLE
    ivPreviousStep.visibility = View.VISIBLE
    ivNextStep.visibility = View.VISIBLE
    tvStepIndicator.visibility = View.VISIBLE

    // the pager is only rebuilt when the model has changed
    if (!navigationViewModel.isEquivalentTo(this.navigationViewModel)) {
      // update our stored navigation view model
      this.navigationViewModel = navigationViewModel
      // make an adapter
      vpDirections.adapter = DirectionsPagerAdapter(mapRouteInfo)
      // progress is a zero-based index into the route parts; for example, progress 2 on a 5-part
      // route opens the third page without animation.
      vpDirections.setCurrentItem(navigationViewModel.progress, false)
      // Removes the listener from an earlier rebuild so that each page change emits only one
      // event.
      vpDirections.clearOnPageChangeListeners()
      vpDirections.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
        // Fires for swipes and arrow clicks alike. It emits a NAVIGATE model with the new index
        // and pan true, keeping origin and destination from the model that built this adapter.
        override fun onPageSelected(position: Int) {
          navigationUpdateSubject.onNext(
            MapNavigationViewModel(
              origin = navigationViewModel.origin,
              destination = navigationViewModel.destination,
              mode = NavigationMode.NAVIGATE,
              progress = position,
              pan = true
            )
          )
        }

        override fun onPageScrollStateChanged(state: Int) {}
      })
      // The arrows only move the pager; the resulting page change emits through the listener
      // above.
      ivPreviousStep.setOnClickListener { view: View -> onPreviousStepClicked(view) }
      ivNextStep.setOnClickListener { view: View -> onNextStepClicked(view) }
    }
    // Only the colour changes at the ends; the click handlers do their own bounds checks. With 5
    // parts, progress 0 greys out the previous arrow and progress 4 greys out the next arrow.
    ivPreviousStep.setColorFilter(
      ThemeResources.getColorRes(
        context,
        if (navigationViewModel.progress == 0) ColorRes.navigation_step_disabled else ColorRes.navigation_step_enabled
      )
    )
    ivNextStep.setColorFilter(
      ThemeResources.getColorRes(
        context,
        if (navigationViewModel.progress == mapRouteInfo.route.parts.size - 1) ColorRes.navigation_step_disabled else ColorRes.navigation_step_enabled
      )
    )

    // these are string resources and so we .getString here
    tvStepIndicator.text = context.resources.getString(
      StringRes.navigation_step_indicator,
      (navigationViewModel.progress + 1).toString(),
      mapRouteInfo.route.parts.size.toString()
    )

    if (navigationViewModel.pan) {
      // Only the part at the current index is drawn; it is cast to Route.RoutePart to reach its
      // points.
      val routePart = mapRouteInfo.route.parts[navigationViewModel.progress]
      val drawRoutePart = routePart as Route.RoutePart
      val routePoints = drawRoutePart.routePoints
      navigationView.drawRoute(routePoints)
    }
  }

  private fun onPreviousStepClicked(view: View) {
    // Stops at the first page, so a click there does nothing.
    if (vpDirections.currentItem > 0) {
      vpDirections.setCurrentItem(
        vpDirections.currentItem - 1, true
      )
    }
  }

  private fun onNextStepClicked(view: View) {
    // With no adapter the count falls back to 0, the bound becomes -1, and the click does nothing.
    if (vpDirections.currentItem < (vpDirections.adapter?.count ?: 0) - 1) {
      vpDirections.setCurrentItem(
        vpDirections.currentItem + 1, true
      )
    }
  }

  /**
   * Emits a PLANNING model that keeps both endpoints and leaves progress at the model's default.
   */
  private fun resetPlanning() {
    navigationUpdateSubject.onNext(
      MapNavigationViewModel(
        origin = navigationViewModel?.origin,
        destination = navigationViewModel?.destination,
        mode = NavigationMode.PLANNING,
        pan = true
      )
    )
  }

  /**
   * Stores the model without comparing it, then fills both fields, enables Start only when both
   * endpoints have a location, and shows or clears the route summary.
   */
  private fun showPlanning(navigationViewModel: MapNavigationViewModel, mapRouteInfo: MapRouteInfo?) {
    this.navigationViewModel = navigationViewModel
    this.rlPlanningArea.visibility = View.VISIBLE
    this.rlNavigationArea.visibility = View.INVISIBLE
    this.tvTitle.text = context.resources.getString(StringRes.navigation_title_planning)
    this.ivBack.visibility = View.GONE
    // Each field has three cases: with no location it shows a bold-italic placeholder; with pan
    // set and no title it shows the current-location label in bold italic; otherwise it shows the
    // title in bold.
    when (navigationViewModel.destination?.location) {
      null -> {
        this.etFrom.setTypeface(this.etFrom.typeface, Typeface.BOLD_ITALIC)
        this.etFrom.setText(context.getString(StringRes.navigation_select_location))
      }
      else -> {
        if (navigationViewModel.destination.pan && navigationViewModel.destination.title == null) {
          etFrom.setTypeface(etFrom.typeface, Typeface.BOLD_ITALIC)
          etFrom.setText(context.getText(StringRes.navigation_current_location))
        } else {
          etFrom.setTypeface(etFrom.typeface, Typeface.BOLD)
          etFrom.setText(navigationViewModel.destination.title)
        }
      }
    }
    when (navigationViewModel.origin?.location) {
      null -> {
        this.etTo.setTypeface(this.etTo.typeface, Typeface.BOLD_ITALIC)
        this.etTo.setText(context.resources.getString(StringRes.navigation_select_location))
      }
      else -> {
        if (navigationViewModel.origin.pan && navigationViewModel.origin.title == null) {
          etTo.setTypeface(etTo.typeface, Typeface.BOLD_ITALIC)
          etTo.setText(context.getText(StringRes.navigation_current_location))
        } else {
          etTo.setTypeface(etTo.typeface, Typeface.BOLD)
          etTo.setText(navigationViewModel.origin.title)
        }
      }
    }
    // A null endpoint and an endpoint without a location both disable Start.
    if (navigationViewModel.origin?.location == null || navigationViewModel.destination?.location == null) {
      this.tvStart.setTextColor(ThemeResources.getColorRes(context, ColorRes.navigation_start_disabled))
      this.tvStart.isEnabled = false
    } else {
      this.tvStart.setTextColor(ThemeResources.getColorRes(context, ColorRes.navigation_start_enabled))
      this.tvStart.isEnabled = true
    }
    // Without route info the summary text is blanked and the time icon is hidden.
    if (mapRouteInfo != null) {
      showRouteSummary(mapRouteInfo)
    } else {
      tvInfo.text = ""
      ivTime.visibility = View.GONE
    }
  }

  private fun showRouteSummary(mapRouteInfo: MapRouteInfo) {
    // Route length divided by the configured speed gives seconds. For example, 5000 / 1.4 ≈ 3571
    // is under 3600, which gives 59.5 minutes, shown as 59; 7100 seconds gives 1.97 hours, shown
    // as 1, because toInt truncates.
    val seconds = mapRouteInfo.length / (config.travelSpeed)
    val minutes: Double
    val hours: Double
    val timeStr: String = when {
      seconds < 60.0 ->
        context.getString(StringRes.navigation_duration_under_minute)
      seconds < 3600.0 -> {
        minutes = seconds / 60.0
        context.getString(StringRes.navigation_duration_minutes, minutes.toInt().toString())
      }
      else -> {
        hours = seconds / 3600.0
        context.getString(StringRes.navigation_duration_hours, hours.toInt().toString())
      }
    }
    // The distance comes from the same length, formatted by the DirectionFormatter.
    val dist = navigationDirectionFactory.formatDistance(mapRouteInfo.length)
    // string resource with params inside
    tvInfo.text = context.getString(StringRes.navigation_route_summary, timeStr, dist)
    ivTime.visibility = View.VISIBLE
  }

  private fun startNavigation(navigationViewModel: MapNavigationViewModel) {
    // Checks only that both endpoints exist; their locations are not examined here.
    if (null == navigationViewModel.destination || null == navigationViewModel.origin) {
      return
    }
    // Every start opens at step 0 with pan set, so the first part is drawn.
    navigationUpdateSubject.onNext(
      MapNavigationViewModel(
        origin = navigationViewModel.origin,
        destination = navigationViewModel.destination,
        mode = NavigationMode.NAVIGATE,
        progress = 0,
        pan = true
      )
    )
  }

  fun hide() {
    // After this, resetPlanning and handlePlaceResult copy null endpoints until a model is shown
    // again.
    navigationViewModel = null
    visibility = View.GONE
  }

  fun setMapInfo(navigationViewModel: MapNavigationViewModel) {
    // The view is made visible before the mode is examined. In NAVIGATE mode with null route info
    // the method returns with whatever panel was shown before, and modes other than PLANNING and
    // NAVIGATE only make the view visible.
    val mapRouteInfo = navigationView.resolveRouteInfo(navigationViewModel)
    visibility = View.VISIBLE
    // Rebound on every call so that Start uses the model passed in most recently.
    tvStart.setOnClickListener { view: View ->
      onStartClicked(navigationViewModel, view)
    }
    when (navigationViewModel.mode) {
      NavigationMode.PLANNING -> {
        showPlanning(navigationViewModel, mapRouteInfo)
      }
      NavigationMode.NAVIGATE -> {
        if (mapRouteInfo == null) {
          return
        } else {
          showNavigation(navigationViewModel, mapRouteInfo)
        }
      }
      else -> Unit
    }
  }

  /**
   * Supplies one page per route part. Each page view is also its own key object, which
   * isViewFromObject checks by identity.
   */
  inner class DirectionsPagerAdapter(
    private val mapRouteInfo: MapRouteInfo
  ) : PagerAdapter() {
    override fun getCount(): Int {
      return mapRouteInfo.route.parts.size
    }

    override fun isViewFromObject(view: View, o: Any): Boolean {
      return view === o
    }

    override fun instantiateItem(collection: ViewGroup, position: Int): Any {
      val inflater = LayoutInflater.from(context)
      // Inflated with attachToRoot false and then added explicitly, because instantiateItem must
      // return the page it added.
      val layout = inflater.inflate(
        LayoutRes.navigation_direction_item, collection, false
      ) as ViewGroup
      val tvInstruction = layout.findViewById<TextView>(IdRes.tv_step_instructions)
      tvInstruction.setTextColor(ThemeResources.getColorRes(context, ColorRes.navigation_instruction_text))
      tvInstruction.textSize = ThemeResources.getDimenRes(
        "navigation_directions_text_size",
        DimenRes.navigation_directions_text_size
      )
      val ivIcon = layout.findViewById<ImageView>(IdRes.iv_direction_icon)
      // The instruction text and the icon both come from the same part, cast to Route.RoutePart.
      tvInstruction.text = navigationDirectionFactory.instructionFor(
        mapRouteInfo.route.parts[position] as Route.RoutePart
      )
      ivIcon.setImageResource(
        navigationDirectionFactory.iconFor(
          mapRouteInfo.route.parts[position] as Route.RoutePart
        )
      )
      ivIcon.setColorFilter(ThemeResources.getColorRes(context, ColorRes.navigation_direction_icon))
      collection.addView(layout)
      return layout
    }

    override fun destroyItem(collection: ViewGroup, position: Int, view: Any) {
      // Removes the page view that instantiateItem returned as the key.
      collection.removeView(view as View)
    }

    override fun getPageTitle(position: Int): CharSequence {
      return ""
    }
  }

  /**
   * Turns extras from a place-picking Intent into a PLANNING model that replaces one endpoint and
   * copies the other from the stored model.
   */
  fun handlePlaceResult(data: Intent) {
    data.apply {
      val originalSerial = getStringExtra("original_serial")
      val name = getStringExtra("name")
      val isTo = getBooleanExtra("is_to", false)
      val isCurrentLoc = getBooleanExtra("is_current_loc", false)
      // The current-location flag wins. Otherwise both original_serial and name must be present;
      // if either is missing, nothing is emitted.
      val placeViewModel = if (isCurrentLoc) {
        NavigationLocationViewModel(pan = true)
      } else if (originalSerial != null && name != null) {
        NavigationLocationViewModel(
          title = name,
          subtitle = originalSerial
        )
      } else {
        return
      }
      // is_to picks which endpoint the new place replaces; progress and pan stay at the model
      // defaults.
      val navModel = if (isTo) {
        MapNavigationViewModel(
            origin = placeViewModel,
            destination = navigationViewModel?.destination,
            mode = NavigationMode.PLANNING
        )
      } else {
        MapNavigationViewModel(
            origin = navigationViewModel?.origin,
            destination = placeViewModel,
            mode = NavigationMode.PLANNING
        )
      }
      // The view is not updated here; the new model takes effect only when it comes back through
      // setMapInfo.
      navigationUpdateSubject.onNext(navModel)
    }
  }

}
