/*
 * Shows an event schedule as a day selector strip above a tabbed ViewPager of pages, driven by a
 * view model that emits ScheduleViewState. onStart subscribes to that state stream, to intents
 * from the page adapter and to day selections; user input becomes AppAction intents sent back
 * through dispatchIntent, and each new state comes back into renderState. renderState applies the
 * state to the day selector, pager, section header, toolbar title and filter binding, and also
 * starts login or runs take-over actions. The fields scheduleLoaded, selectedPage, selectedDayId
 * and selectedDate remember what was last shown, so repeated states skip work already done. Views
 * exist only between onViewCreated and onDestroyView, while the day adapter, coroutine scope and
 * view model last for the whole fragment.
 */
package com.pritelor.library.feature.schedule.view

import action3.Action2
import action2.ActionRegistryHolder
import action2.runIfSupported
import analyticsevents.AgendaPageChangeListener
import analyticsevents.ScheduleNavEvent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager.widget.ViewPager
import app.sync.AttendeeApi
import schedule2.AuthenticationState
import app.bus.EventBus
import calendar.PageEntry
import calendar.PositionUpdate
import com.pritelor.core.model.ProductCore
import com.pritelor.library.feature.schedule.view.widget.day.DaySelector
import com.pritelor.library.feature.schedule.view.widget.day.DaySelectorAdapter
import com.pritelor.library.feature.schedule.view.widget.page.SchedulePagerAdapter
import com.google.android.material.tabs.TabLayout
import com.selbero.azimov.Controller
import com.selbero.azimov.model.SearchListener
import com.selbero.azimov.view.AzimovTextView
import com.selbero.azimov.view.emptyview.EmptyView
import schedule.session.list.DateFormatter
import app.emptystate.EmptyViewBuilder
import app.extensions.getAppComponent2
import app.extensions.getScreenComponent2
import menu.filter.FilterMenuItemPresenter
import app.filters.screen.FilterFeature
import app.action.AppAction
import io.Subscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.plusAssign
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import app.util.AppLog
import app.schedule.AppComponent
import com.selbero.azimov.R
import app.schedule.ScheduleScreenComponent
import schedule.ScheduleDataViewModel
import app.schedule.state.RenderState
import app.schedule.state.ScheduleViewAction
import app.schedule.state.ScheduleViewState
import app.schedule.style.ScheduleStyle
import app.screens.ScreenTracker
import schedule3.ScheduleBaseViewModel
import app.drawable.ShapeUtils
import app.carousel.hide
import app.carousel.show
import java.time.ZoneId
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import java.time.temporal.ChronoUnit

open class ScheduleFragment : MviFragment<ScheduleDataViewModel?,
        AppAction, ScheduleViewState, ScheduleViewAction>() {

    /**
     * Main-thread scope with its own Job, handed to the page adapter as backgroundScope; it is
     * cancelled only in onDestroy, so it survives view recreation but cannot be reused after the
     * fragment is destroyed.
     */
    protected open val scope = CoroutineScope(Job() + Dispatchers.Main)

    /**
     * These lateinit views and helpers are assigned in onViewCreated; reading them before then
     * throws UninitializedPropertyAccessException.
     */
    protected open lateinit var scheduleDateFormatter: DateFormatter
    protected open lateinit var daySelector: DaySelector
    protected open lateinit var daySelectorDivider: View
    /**
     * Built in onAttach rather than with the views, so the same adapter and its selected day carry
     * over when the view is recreated.
     */
    protected open lateinit var daySelectorAdapter: DaySelectorAdapter
    protected open lateinit var tabLayout: TabLayout
    protected open lateinit var viewPager: ViewPager
    protected open lateinit var tabContainer: View
    protected open lateinit var sectionheader: AzimovTextView
    protected open lateinit var sectionHeaderContainer: FrameLayout

    /**
     * Components are fetched once from the ProductCore singleton when the fragment is constructed.
     */
    protected open val appComponent =
        ProductCore.getInstance().getAppComponent2(AppComponent::class)

    protected open val screenComponent =
        ProductCore.getInstance().getScreenComponent2(ScheduleScreenComponent::class)

    protected open val actionRegistry =
        ProductCore.getInstance().getAppComponent2(ActionRegistryHolder::class).registry

    /**
     * False until a renderState finishes; showLoading, renderError and showEmpty reset it, so the
     * next state is treated as a first load that rebuilds days and pages and republishes the day
     * selection.
     */
    protected open var scheduleLoaded = false

    /**
     * Lazy because getString needs an attached context; first used by updateTitle.
     */
    protected open val dateHeaderFormatter: DateTimeFormatter by lazy {
        DateTimeFormatter.ofPattern(getString(R.string.dateHeaderPattern))
    }

    /**
     * Any state that reaches here unhides the content views and hides the empty view before
     * applying data and positions.
     */
    override fun renderState(viewState: ScheduleViewState) {
        emptyView.state = 0
        emptyView.hide()
        daySelector.show()
        daySelectorDivider.show()
        tabLayout.show()
        viewPager.show()
        sectionheader.show()
        sectionHeaderContainer.show()

        // Captured before scheduleLoaded is set to true at the end of this method, so every branch
        // below sees the same answer.
        val firstLoad = !scheduleLoaded

        viewState.data?.let {
            // Days and pages are rebuilt only on new data or a first load; otherwise only
            // positions change.
            if (viewState.dataChanged || firstLoad) {
                // Render Days
                daySelector.setDays(it.days)

                // Render Pages
                viewPager.post {
                    // Posted so it runs after the adapter is set up; the visit tracker is detached
                    // while currentItem is set in code so the jump is not counted as a visit, but
                    // pageChangeListener stays attached and still dispatches UpdatePosition. With
                    // no page position the pager goes to page 0.
                    viewPager.removeOnPageChangeListener(tabVisitTracker)
                    viewPager.currentItem = viewState.positionData?.pagePosition?.index ?: 0
                    viewPager.addOnPageChangeListener(tabVisitTracker)
                }
                tabVisitTracker.setPages(it.pages)
                pageAdapter?.apply {
                    // The refresh result is handled on the main thread; its page position moves
                    // the pager, and its updates are applied to Schedule entries.
                    refreshPages(it.pages, viewState.positionData)
                        ?.observeOn(AndroidSchedulers.mainThread())
                        ?.subscribeBy(
                            onError = {
                                renderError(it)
                            },
                            onSuccess = { pageUpdate ->
                                val pos = pageUpdate.pagePosition!!.index!!
                                if (pos != selectedPage) {
                                    // selectedPage starts at -1, so the first result moves the
                                    // pager even when it points to index 0.
                                    selectedPage = pos
                                    viewPager.removeOnPageChangeListener(tabVisitTracker)
                                    viewPager.currentItem = pos
                                    viewPager.addOnPageChangeListener(tabVisitTracker)
                                    // The tracker was detached during the jump, so it is told
                                    // about the new page by hand.
                                    tabVisitTracker.onPageSelected(pos)
                                }
                                pageUpdate.updates?.forEach { pr ->
                                    if (pr.position is PageEntry.Schedule) {
                                        pageAdapter?.applyUpdate(pr)
                                    }
                                }
                            }
                        )?.also { disposable ->
                            pageRefreshDisposables.clear()
                            pageRefreshDisposables += disposable
                        }
                }
            }
        }

        viewState.positionData?.let {
            if (firstLoad) {
                // On a first load the day selector is given the stored day position directly,
                // since there is no earlier selection to update.
                daySelector.publishSelection(PositionUpdate(it.dayPosition, false))
            }
            // Reset on every render; it becomes true only when a Schedule update is applied below.
            sectionVisible = false
            it.updates?.forEach { pr ->
                if (pr.position is PageEntry.Day) {
                    daySelector.publishSelection(pr)
                } else if (pr.position is PageEntry.Schedule) {
                    // When data changed, Schedule updates are skipped here because the refresh
                    // callback above applies the refreshed page's own updates.
                    if (!viewState.dataChanged) {
                        // only process changes if we do not have data changes
                        pageAdapter?.applyUpdate(pr)
                        sectionVisible = true
                    }
                }
            }
            // We are going to show the current users schedule
            if (!sectionVisible) {
                // With no Schedule update applied, the adapter is pointed at the user's schedule
                // position if the state has one.
                it.userSchedulePosition?.let { pos ->
                    pageAdapter?.applyUpdate(PositionUpdate(pos, false))
                }
            }
            updateTitle(it.dayPosition.day)
            showDateHeader(it.dayPosition.day)
        }

        // Update Schedule Header Date
        viewState.positionData?.pagePosition?.index?.let {
            viewState.data?.let { uis ->
                uis.pages?.get(it)?.let { item ->
                    if (selectedDayId != item.filterId) {
                        selectedDayId = item.filterId
                        optionsHelper?.bindFilter(selectedDayId)
                    }
                }
            }
        }

        handleActionState(viewState)
        scheduleLoaded = true
        // Dispatching AUTHENTICATING right after starting login moves the state away from
        // REQUESTED, so once the view model applies it, later renders do not start login again;
        // authListener reports the result.
        if (viewState.authState == AuthenticationState.REQUESTED) {
            AttendeeApi.getInstance().ensureLogin(activity, authListener)
            dispatchIntent(AppAction.AuthChange(AuthenticationState.AUTHENTICATING))
        }
    }

    private fun showDateHeader(date: ZonedDateTime?) {
        // formatDate returns the visible header text and a separate content description for
        // accessibility.
        val (header, contentDescription) = scheduleDateFormatter.formatDate(date)
        sectionheader.text = header
        sectionheader.contentDescription = contentDescription
    }

    /**
     * No result and failure both end as NOT_AUTHENTICATED; success gives AUTHENTICATED whatever
     * refreshAfter is.
     */
    protected open val authListener = object : AttendeeApi.SyncCallback {
        override fun onNoResult() {
            dispatchIntent(AppAction.AuthChange(AuthenticationState.NOT_AUTHENTICATED))
        }

        override fun onFailure() {
            dispatchIntent(AppAction.AuthChange(AuthenticationState.NOT_AUTHENTICATED))
        }

        override fun onSuccess(refreshAfter: Boolean) {
            dispatchIntent(AppAction.AuthChange(AuthenticationState.AUTHENTICATED))
        }
    }

    override fun createEmptyView(view: View): EmptyView {
        val emptyView = view.findViewById<EmptyView>(R.id.ev_schedule)
        screenComponent.getEmptyViewBuilder().buildEmptyView(null, emptyView, null)
        return emptyView
    }

    /**
     * Start of the current day in the configured time zone; for example 14:35 becomes 00:00 of the
     * same day. Runs in onStart and on every time tick or clock change, so the highlighted day
     * follows midnight.
     */
    protected open fun refreshToday() {
        val today = ZonedDateTime.now(ZoneId.of(appComponent.scheduleConfig!!.defaultTimeZone))
            .truncatedTo(ChronoUnit.DAYS)
        daySelectorAdapter.selectDay(today)
    }

    /**
     * Called through EventBus, which this fragment joins only between onStart and onStop.
     */
    @Subscribe
    open fun getSearchClick(onSearchClick: SearchListener) {
        // A search click unbinds the toolbar filter; a close click invalidates the menu so
        // onCreateOptionsMenu binds a new helper to selectedDayId.
        if (onSearchClick.searchClicked) {
            optionsHelper?.bindFilter(null)
        }
        if (onSearchClick.closeClicked) {
            requireActivity().invalidateOptionsMenu()
        }
    }

    /**
     * Acts only when the take-over state is RenderReady.
     */
    protected open fun handleActionState(state: ScheduleViewState) {
        if (state.takeOverRenderState !is RenderState.RenderReady) {
            return
        }

        val action = state.takeOverRenderState.current
        // If the registry supports the action, the callback consumes it with the resolved model;
        // if runIfSupported returns false, it is consumed with the action itself as the model.
        runIfSupported(actionRegistry, requireActivity(), action) { actionModel ->
            dispatchIntent(AppAction.ConsumeTakeOverAction(action, actionModel))
        }.takeIf { !it }?.run {
            dispatchIntent(AppAction.ConsumeTakeOverAction(action, action))
        }
    }

    /**
     * Maps style colors onto the views; the section header gradient changes only when its
     * background is a GradientDrawable, and any other background is left as it is.
     */
    protected open fun applyTheme(theme: ScheduleStyle) {
        daySelector.setBackgroundColor(theme.headerColor)
        tabLayout.setTabTextColors(
            theme.selectorStrokeColor,
            theme.selectorBgColor
        )
        tabLayout.setSelectedTabIndicatorColor(theme.todayColor)
        tabLayout.setBackgroundColor(theme.sessionDividerColor)
        daySelectorDivider.setBackgroundColor(theme.weekHeaderColor)
        tabContainer.setBackgroundColor(theme.eventDividerColor)
        sectionheader.setTextColor(theme.sectionHeaderTextColor)
        sectionHeaderContainer.background?.let {
            if (it is GradientDrawable) {
                it.apply {
                    colors = intArrayOf(theme.sectionHeaderColor, theme.sessionBgColor)
                    ShapeUtils.setGradientAngle(it, theme.sectionHeaderGradientAngle)
                }
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        daySelectorAdapter = DaySelectorAdapter(
            screenComponent.getStyle(),
            appComponent.scheduleConfig!!
        )
    }

    protected open fun postScreenEvent() {
        // No screen event is sent when statusHolder is null.
        statusHolder?.also {
            ScreenTracker.trackSecondary(
                ScheduleNavEvent(it)
            )
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedState: Bundle?
    ): View {
        // The style is configured with the context before the layout is inflated.
        screenComponent.getStyle().configure(requireContext())
        return inflater.inflate(
            R.layout.schedule, container,
            false
        )
    }

    override fun onStart() {
        super.onStart()
        // onStart runs again after every onStop, so earlier subscriptions are cleared before new
        // ones are added.
        disposables.clear()


        // State is built on the io scheduler and rendered on the main thread.
        disposables += viewModel.getScheduleViewState()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(
                onError = this::renderError,
                onNext = { state -> render(state) }
            )
        refreshToday()

        // Intents from the page adapter go straight to the view model; nothing is subscribed when
        // the adapter is null.
        pageAdapter?.run {
            getIntents().run {
                subscribeBy(
                    onError = this@ScheduleFragment::renderError,
                    onNext = this@ScheduleFragment::dispatchIntent
                ).also { disposables += it }
            }
        }

        disposables += daySelector.itemSelectedObservable
            .subscribeBy(
                onError = this::renderError,
                onNext = { dayPosition ->
                    dispatchIntent(AppAction.UpdatePosition(dayPosition))
                }
            )
        // Receives the minute tick and clock changes to refresh today; it is unregistered in
        // onStop.
        activity?.registerReceiver(
            timeTickReceiver, IntentFilter().apply {
                addAction(Intent.ACTION_TIME_TICK)
                addAction(Intent.ACTION_TIME_CHANGED)
            }
        )
        EventBus.register(this)
    }

    override fun onStop() {
        super.onStop()
        EventBus.unregister(this)
        activity?.unregisterReceiver(timeTickReceiver)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        // The toolbar filter binding is built only when isFiltersHidden is false, releasing any
        // previous helper first so two do not stay bound.
        if (!appComponent.scheduleConfig!!.isFiltersHidden) {
            optionsHelper?.release()

            // The new helper is bound to the current selectedDayId, so a rebuilt menu shows the
            // filter of the current page.
            ProductCore.getInstance().getFeature(FilterFeature::class.java)
                .createToolbarBinding(menu, requireActivity()).also { helper ->
                    helper.bindFilter(selectedDayId)
                    optionsHelper = helper
                }
        }
    }

    protected open val timeTickReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            refreshToday()
        }
    }

    /**
     * A selected page becomes an UpdatePosition carrying the page index and the day selected in
     * the day adapter, which may be null.
     */
    protected open val pageChangeListener = object : ViewPager.SimpleOnPageChangeListener() {
        override fun onPageSelected(position: Int) {
            dispatchIntent(
                AppAction.UpdatePosition(
                    PageEntry.Page(
                        index = position,
                        day = daySelectorAdapter.selectedItem?.day
                    )
                )
            )
        }
    }
    protected open val tabVisitTracker = AgendaPageChangeListener()

    override fun onResume() {
        super.onResume()
        postScreenEvent()
        // Each resume reports a screen event and the currently selected tab again.
        tabVisitTracker.trackSelectedPage()
    }

    /**
     * Day last used for the toolbar title, so positions within the same day do not reset it.
     */
    protected open var selectedDate: ZonedDateTime? = null

    protected open var sectionVisible = false
    /**
     * Null outside the view's lifetime, which is why every use goes through a safe call.
     */
    protected open var pageAdapter: SchedulePagerAdapter? = null
    protected open var selectedPage = -1

    /**
     * These lambdas are given to the page adapter, so clicks on page items become view model
     * intents.
     */
    protected open val onActionSelected = { actionModel: Action2 -> dispatchIntent(AppAction.Action(actionModel)) }
    protected open val onRequestAuth = { dispatchIntent(AppAction.AuthChange(AuthenticationState.REQUESTED)) }

    protected open fun updateTitle(date: ZonedDateTime?) {
        // The safe call gives null only when date is null; then the title and its content
        // description come from statusHolder.
        if (date?.truncatedTo(ChronoUnit.DAYS) == null) {
            requireActivity().setTitle(statusHolder?.title)
            requireActivity().findViewById<View>(R.id.toolbar_title)?.apply {
                contentDescription = statusHolder?.title
            }
            return
        }
        // For example 09:00 and 16:00 on one day truncate to the same midnight value, so the title
        // is formatted and set only once.
        date.truncatedTo(ChronoUnit.DAYS).also {
            if (it != selectedDate) {
                selectedDate = it
                requireActivity().apply {
                    setTitle(it.format(dateHeaderFormatter))
                    findViewById<View>(R.id.toolbar_title)?.apply {
                        contentDescription = it.format(dateHeaderFormatter)
                    }
                }
            }
        }
    }

    override fun onViewCreated(
        view: View,
        savedState: Bundle?
    ) {
        // daySelectorAdapter already exists from onAttach; the pager needs its adapter before
        // setupWithViewPager, and the theme is applied last, once every view has been found.
        super.onViewCreated(view, savedState)
        daySelector = view.findViewById(R.id.ds_days)
        daySelectorDivider = view.findViewById(R.id.day_selector_divider)
        tabContainer = view.findViewById(R.id.fl_tab_container)
        daySelector.bindAdapter(daySelectorAdapter)

        tabLayout = view.findViewById(R.id.tl_schedule)
        viewPager = view.findViewById(R.id.vp_schedule)
        sectionheader = view.findViewById(R.id.tv_section_header)
        sectionHeaderContainer = view.findViewById(R.id.fl_section)
        scheduleDateFormatter = DateFormatter(
            Controller.getAppContext(),
            appComponent.scheduleConfig!!.defaultTimeZone
        )
        // A new page adapter is made for each view and released in onDestroyView.
        pageAdapter = SchedulePagerAdapter(
            context = requireContext(),
            appComponent = appComponent,
            screenComponent = screenComponent,
            actionRegistry = actionRegistry,
            loginOnClick = onRequestAuth,
            onAction = onActionSelected,
            backgroundScope = scope
        )
        viewPager.adapter = pageAdapter
        tabLayout.setupWithViewPager(viewPager)
        viewPager.addOnPageChangeListener(pageChangeListener)
        viewPager.addOnPageChangeListener(tabVisitTracker)
        applyTheme(screenComponent.getStyle())
    }

    /**
     * Detaches listeners and adapters from the old views and releases the page adapter, so it does
     * not outlive the view it served.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        viewPager.removeOnPageChangeListener(pageChangeListener)
        viewPager.removeOnPageChangeListener(tabVisitTracker)
        viewPager.adapter = null
        tabLayout.setupWithViewPager(null)
        pageAdapter?.release()
        pageAdapter = null
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels any coroutine the page adapter started in the scope, then releases the filter
        // helper.
        scope.coroutineContext.cancel()
        optionsHelper?.release()
        optionsHelper = null
    }

    protected open var optionsHelper: FilterMenuItemPresenter? = null

    /**
     * The helper is tied to the menu, so it is released whenever the menu is destroyed.
     */
    override fun onDestroyOptionsMenu() {
        super.onDestroyOptionsMenu()
        optionsHelper?.release()
        optionsHelper = null
    }

    /**
     * showLoading, renderError and showEmpty each hide the content and clear the loaded flag and
     * tracked pages, so the next state renders from scratch.
     */
    override fun showLoading() {
        super.showLoading()
        daySelector.hide()
        daySelectorDivider.hide()
        tabLayout.hide()
        viewPager.hide()
        scheduleLoaded = false
        tabVisitTracker.clearPages()
    }

    override fun renderError(e: Throwable) {
        super.renderError(e)
        e?.let {
            AppLog.debugWithError(TAG, it.message ?: "", it)
        }
        daySelector.hide()
        daySelectorDivider.hide()
        tabLayout.hide()
        viewPager.hide()
        scheduleLoaded = false
        tabVisitTracker.clearPages()
    }

    override fun showEmpty() {
        super.showEmpty()
        daySelector.hide()
        daySelectorDivider.hide()
        tabLayout.hide()
        viewPager.hide()
        scheduleLoaded = false
        tabVisitTracker.clearPages()
    }

    /**
     * Filter id of the page whose filter is bound in the toolbar, or null before any has been
     * bound.
     */
    protected open var selectedDayId: String? = null


    /**
     * Holds at most one page refresh subscription, because renderState clears it before adding a
     * new one.
     */
    protected open var pageRefreshDisposables = CompositeDisposable()

    /**
     * Scoped to the activity, so other fragments of that activity that request this class get the
     * same instance; applyInit runs whenever this fragment first reads the property, even if the
     * view model already existed.
     */
    override val viewModel: ScheduleBaseViewModel by lazy {
        ViewModelProvider(
            requireActivity(),
            screenComponent.createController()
        ).get(ScheduleBaseViewModel::class.java).apply {
            statusHolder?.toUri()?.also {
                applyInit(screenComponent.getSessionBindings().parse(it))
            }
        }
    }

    /**
     * Every user action and auth change reaches the view model through this single method.
     */
    protected open fun dispatchIntent(intent: AppAction) {
        viewModel.dispatchIntent(intent)
    }

    companion object {
        private const val TAG = "ScheduleFragment"
    }
}
