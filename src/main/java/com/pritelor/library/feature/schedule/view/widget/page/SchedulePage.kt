/*
 * Hosts one schedule page: a vertical RecyclerView of ScheduleAdapter rows and an EmptyView, and
 * only one of the two is visible at a time, depending on the page view model. initView must run
 * first; it builds the adapter, inflates the layout, wires the list and empty view, loads the
 * first view model and, once that load ends, starts the scroll pipeline. User scrolling is
 * throttled into scrollingSubject as (first visible position, item key, item time), while scrolls
 * started by handleUpdate are muted through sessionScrollingFromDaySelection. When scrolling
 * stops, the fully visible positions go to ScheduleVisibilityTracker for impression tracking.
 */
package com.pritelor.library.feature.schedule.view.widget.page

import io.reactivex.schedulers.Schedulers
import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.subjects.BehaviorSubject
import com.jakewharton.rxbinding3.view.ViewScrollChangeEvent
import com.jakewharton.rxbinding3.view.scrollChangeEvents
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewTreeObserver
import android.widget.FrameLayout

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import action3.Action2
import action3.ActionRegistry
import actions.menu.ActionViewProvider

import app.carousel.SnapLayoutManager
import app.schedule.AppComponent
import app.schedule.AppLayouts
import app.schedule.ScheduleScreenComponent
import app.schedule.ViewIds
import app.schedule.ViewStyleResources
import app.util.AppLog

import calendar.PageEntry
import calendar.PositionDataViewModel
import calendar.PositionUpdate

import com.selbero.azimov.view.emptyview.EmptyView

import java.time.ZonedDateTime
import java.util.concurrent.TimeUnit

import kotlinx.coroutines.CoroutineScope

import schedule.SchedulePageViewModel
import schedule.ScheduleItem
import schedule.session.list.ScheduleAdapter

import schedule2.AuthenticationState

open class SchedulePage constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    style: Int = 0
) : FrameLayout(context, attributeSet, style) {

    protected open lateinit var scheduleList: RecyclerView
    protected open lateinit var scheduleListAdapter: ScheduleAdapter
    protected open lateinit var scheduleEmptyView: EmptyView
    protected open lateinit var layoutManager: LinearLayoutManager
    protected open lateinit var appComponent: AppComponent
    protected open lateinit var screenComponent: ScheduleScreenComponent
    protected open lateinit var pageViewModel: SchedulePageViewModel
    protected open lateinit var loginOnClick: () -> Unit
    /**
     * Set while a smooth scroll requested by handleUpdate runs; while true, scroll events are not
     * forwarded to scrollingSubject. It is cleared when the user starts dragging or the adapter
     * reports an item range change.
     */
    protected open var sessionScrollingFromDaySelection: Boolean = false
    /**
     * Created on the first idle scroll state, so the analytics lookup in its default argument
     * happens only then.
     */
    protected open val visibilityTracker by lazy { ScheduleVisibilityTracker() }

    /**
     * Holds only the latest visible item, so a late subscriber of getScrollingObservable receives
     * that last value at once.
     */
    protected open var scrollingSubject: BehaviorSubject<Triple<Int, Any?, ZonedDateTime?>> =
        BehaviorSubject.create()

    /**
     * Must be called before any other method, since the lateinit fields are assigned here or in
     * the helpers it calls. The returned Maybe is the adapter's item load; subscribeScroll runs in
     * doFinally, so scroll tracking starts only after that Maybe succeeds, completes, errors or is
     * disposed, and only if the caller subscribes.
     */
    fun initView(
        appComponent: AppComponent,
        screenComponent: ScheduleScreenComponent,
        actionRegistry: ActionRegistry,
        onAction: ((Action2) -> Unit)?,
        loginOnClick: () -> Unit,
        pageViewModel: SchedulePageViewModel,
        backgroundScope: CoroutineScope
    ): Maybe<PositionDataViewModel> {
        this.appComponent = appComponent
        this.screenComponent = screenComponent
        this.loginOnClick = loginOnClick
        // Built before the layout so setNewViewModel below can fill it;
        // appComponent.scheduleConfig must be non-null here or the !! throws.
        scheduleListAdapter = ScheduleAdapter(
            screenComponent.getViewHolderFactoryRegistry(),
            appComponent.scheduleConfig!!,
            ActionViewProvider(actionRegistry),
            onAction,
            backgroundScope
        )
        // Attaches the inflated layout to this FrameLayout, which the findViewById calls in
        // getRecyclerView and initEmptyView depend on.
        LayoutInflater.from(context).inflate(AppLayouts.schedulePage, this, true)

        layoutManager = object : LinearLayoutManager(context) {
            override fun supportsPredictiveItemAnimations(): Boolean {
                return false
            }
        }
        layoutManager.setRecycleChildrenOnDetach(true)
        layoutManager.setInitialPrefetchItemCount(10)
        // layoutManager must already exist, since getRecyclerView attaches it and its scroll
        // listener reads it.
        scheduleList = getRecyclerView()
        scheduleList.adapter = scheduleListAdapter
        // Relies on screenComponent and loginOnClick, which are assigned above.
        scheduleEmptyView = initEmptyView(pageViewModel)
        return setNewViewModel(pageViewModel, null)
            .observeOn(AndroidSchedulers.mainThread())
            .doFinally {
                subscribeScroll(this)
            }
    }

    protected open fun initEmptyView(pageViewModel: SchedulePageViewModel): EmptyView {
        val view: EmptyView = findViewById(ViewIds.emptyView)
        val pageType = pageViewModel.pageType
        screenComponent.getEmptyViewBuilder().buildEmptyView(pageType, view, loginOnClick)
        return view
    }

    protected open fun getRecyclerView(): RecyclerView {
        val view: RecyclerView = findViewById(ViewIds.scheduleList)
        val divider = DividerItemDecoration(context,
            androidx.recyclerview.widget.DividerItemDecoration.VERTICAL
        )
        val drawable = ContextCompat.getDrawable(context, ViewStyleResources.scheduleDivider)
        if (drawable != null) {
            divider.setDrawable(drawable)
        }
        view.addItemDecoration(divider)
        view.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                // A user drag ends the muting of a programmatic scroll, so later scroll events
                // reach scrollingSubject again.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    sessionScrollingFromDaySelection = false
                }
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // Only fully visible rows count: first 3 and last 6 give [3, 4, 5, 6], and the
                    // range stays empty when first is greater than last.
                    val first: Int = layoutManager.findFirstCompletelyVisibleItemPosition()
                    val last: Int = layoutManager.findLastCompletelyVisibleItemPosition()
                    val range: ArrayList<Int> = arrayListOf<Int>().apply {
                        if (first <= last) {
                            for (i: Int in first..last) {
                                this.add(i)
                            }
                        }
                    }
                    visibilityTracker.onVisiblePositions(range, scheduleListAdapter)
                }

                layoutManager.findFirstVisibleItemPosition()
                super.onScrollStateChanged(recyclerView, newState)
            }
        })
        view.layoutManager = layoutManager
        view.isNestedScrollingEnabled = true
        view.preserveFocusAfterLayout = true
        view.setItemViewCacheSize(20)
        return view
    }

    open fun getScrollingObservable(): Observable<Triple<Int, Any?, ZonedDateTime?>> {
        return scrollingSubject
    }

    protected open fun handleUpdate(update: PositionUpdate<*>) {
        // Ignores positions other than PageEntry.Schedule, a null index, and an index that is
        // already the first visible row.
        if (update.position is PageEntry.Schedule) {
            val index = update.position.index ?: return
            if (index == layoutManager.findFirstVisibleItemPosition()) return
            if (update.smoothScroll) {
                // The flag is set before the smooth scroll starts so the scroll events it produces
                // are filtered out of scrollingSubject.
                sessionScrollingFromDaySelection = true
                val smoothScroller = SnapLayoutManager(context, -1, index)
                layoutManager.startSmoothScroll(smoothScroller)
            } else {
                // Without smooth scrolling, waits for the next layout pass of this page, then
                // jumps 100 ms later so the target row sits at the top with zero offset; the
                // listener removes itself, so the jump happens once.
                viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                    override fun onGlobalLayout() {
                        scheduleList.postDelayed({ layoutManager.scrollToPositionWithOffset(index, 0) }, 100L)
                        viewTreeObserver.removeOnGlobalLayoutListener(this)
                    }
                })
            }
        }
    }

    open fun setNewViewModel(
        pageViewModel: SchedulePageViewModel,
        positionData: PositionDataViewModel?
    ): Maybe<PositionDataViewModel> {
        this.pageViewModel = pageViewModel
        setEmptyViewState(
            state = if (pageViewModel.authState != null && pageViewModel.authState != AuthenticationState.AUTHENTICATED) {
                2
            } else if (pageViewModel.scheduleMap.isEmpty()) 0 else null
        )
        // Rows are the map's values in its iteration order; positionData is passed through to the
        // adapter, and the adapter's Maybe is returned unchanged.
        return scheduleListAdapter.setItems(pageViewModel.scheduleMap.values.toList(), positionData)
    }

    open fun onUpdate(update: PositionUpdate<*>) {
        handleUpdate(update)
    }

    /**
     * A null state shows only the list; any other value is handed to EmptyView.setState and hides
     * the list.
     */
    protected open fun setEmptyViewState(state: Int?) {
        when (state) {
            null -> {
                scheduleEmptyView.visibility = View.GONE
                scheduleList.visibility = View.VISIBLE
            }
            else -> {
                scheduleEmptyView.setState(state)
                scheduleEmptyView.visibility = View.VISIBLE
                scheduleList.visibility = View.GONE
            }
        }
    }

    companion object {

        /**
         * Called from initView once the first load ends. Only drag or settle events pass;
         * throttleLast keeps the last event of each 200 ms window, which is checked against the
         * session flag on the main thread, mapped to the first visible row and dropped if it has
         * no position before it reaches scrollingSubject.
         */
        private fun subscribeScroll(page: SchedulePage) {
            page.scheduleList.scrollChangeEvents()
                .filter { isListScrolling(page, it) }
                .throttleLast(200, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.trampoline())
                .filter { isNotSessionScrolling(page, it) }
                .map { mapToVisibleItem(page, it) }
                .filter { hasVisibleItem(it) }
                .subscribe(page.scrollingSubject)

            // Any item range change clears the session flag, so a smooth scroll in flight when the
            // adapter changes no longer mutes scroll events.
            page.scheduleListAdapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
                override fun onItemRangeChanged(positionStart: Int, itemCount: Int) = run { page.sessionScrollingFromDaySelection = false }
            })
        }

        private fun mapToVisibleItem(
            page: SchedulePage,
            event: ViewScrollChangeEvent?
        ): Triple<Int, Any?, ZonedDateTime?> {
            // A NullPointerException from the layout manager is logged and turned into
            // NO_POSITION, which hasVisibleItem then drops.
            val position: Int = try {
                page.layoutManager.findFirstVisibleItemPosition()
            } catch (e: NullPointerException) {
                AppLog.errorWithThrowable(
                    "SchedulePage",
                    "Error attempting to find first visible item position",
                    e
                )
                RecyclerView.NO_POSITION
            }
            val viewModel: ScheduleItem? = page.scheduleListAdapter.getItem(position)
            return Triple(position, viewModel?.key, viewModel?.time)
        }

        /**
         * A smooth scroll started by handleUpdate also reports SETTLING, so it passes here and is
         * filtered out only by isNotSessionScrolling.
         */
        private fun isListScrolling(page: SchedulePage, event: ViewScrollChangeEvent?) = page.scheduleList.scrollState ==
                RecyclerView.SCROLL_STATE_DRAGGING || page.scheduleList.scrollState == RecyclerView.SCROLL_STATE_SETTLING

        private fun isNotSessionScrolling(page: SchedulePage, event: ViewScrollChangeEvent?): Boolean {
            return !page.sessionScrollingFromDaySelection
        }

        private fun hasVisibleItem(visibleItem: Triple<Int, Any?, ZonedDateTime?>): Boolean {
            // Only real rows pass.
            return visibleItem.first > RecyclerView.NO_POSITION
        }
    }
}
