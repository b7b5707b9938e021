/*
 * Horizontal day strip that turns day lists and selection updates into adapter changes and
 * centering scrolls. bindAdapter must run first: it installs the layout manager and creates both
 * subjects, and setDays and publishSelection throw before that. Day lists go through
 * setDaysPublishSubject into DaySelectorAdapter.submitList. Clicks reported by the adapter
 * smooth-scroll the tapped day to the center. publishSelection feeds selectDayPublishSubject,
 * which sets the highlighted position and scrolls to it. canScroll only decides whether the list
 * intercepts touches.
 */
package com.pritelor.library.feature.schedule.view.widget.day

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewTreeObserver
import androidx.recyclerview.widget.RecyclerView
import calendar.PositionUpdate
import calendar.PageEntry
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.plusAssign
import io.reactivex.subjects.PublishSubject
import schedule.EventDayViewModel

open class DaySelector : RecyclerView {

    /**
     * Recreated on every bindAdapter call, so references taken earlier stop feeding the current
     * chains.
     */
    open lateinit var setDaysPublishSubject: PublishSubject<List<EventDayViewModel>>
    open lateinit var selectDayPublishSubject: PublishSubject<PositionUpdate<*>>
    protected open val disposables = CompositeDisposable()

    var canScroll = true

    /**
     * Reads the current adapter on each access and casts it, so it only works once a
     * DaySelectorAdapter has been bound.
     */
    val itemSelectedObservable: Observable<PageEntry.Day>
        get() = (adapter as DaySelectorAdapter).selectionObservable

    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int
    ) : super(context, attrs, defStyleAttr)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    open fun bindAdapter(adapter: DaySelectorAdapter) {
        this.adapter = adapter
        layoutManager = DaySelectorLayoutManager(context)
        addItemDecoration(DayItemDecoration(0))
        itemAnimator = null
        setDaysPublishSubject = PublishSubject.create()
        selectDayPublishSubject = PublishSubject.create()

        // Drops the chains from any earlier bind before the new ones subscribe.
        disposables.clear()
        disposables +=
            setDaysPublishSubject
                .startWith(emptyList<EventDayViewModel>())
                .distinctUntilChanged()
                .scan { old, current ->
                    // A change in the number of days needs the list to be re-centered after layout
                    if (old.size != current.size) {
                        // Because of startWith(emptyList()), the first non-empty list always
                        // differs in size from the seed, so the first real days also add this
                        // listener.
                        viewTreeObserver.addOnGlobalLayoutListener(
                            DayCenterLayoutListener(this@DaySelector)
                        )
                    }

                    current
                }
                .switchMapCompletable { adapter.submitList(it) }
                .subscribe({ }) { }
        disposables += itemSelectedObservable.subscribe { update ->
            val index = update.index ?: return@subscribe
            layoutManager?.also { it.startSmoothScroll(CenterSmoothScroller(context, index)) }
        }
        disposables +=
            selectDayPublishSubject
                .distinctUntilChanged()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { update ->
                    adapter.setSelectedPosition(update.position.index ?: -1)

                    // The highlight has already been set, to -1 when the index is null, so a null
                    // index only skips the scroll.
                    val index = update.position.index ?: return@subscribe
                    (layoutManager as? DaySelectorLayoutManager)?.also {
                        if (!it.canScrollHorizontally()) {
                            return@subscribe
                        }
                        if (update.smoothScroll) {
                            it.startSmoothScroll(CenterSmoothScroller(context, index))
                        } else {
                            // A jump waits for the next layout so that
                            // DaySelectorLayoutManager.scrollToPosition has a first child to
                            // center with; the listener removes itself, so it runs only once.
                            viewTreeObserver.addOnGlobalLayoutListener(object :
                                ViewTreeObserver.OnGlobalLayoutListener {
                                override fun onGlobalLayout() {
                                    it.scrollToPosition(index)
                                    viewTreeObserver.removeOnGlobalLayoutListener(this)
                                }
                            })
                        }
                    }
                }
    }

    fun publishSelection(update: PositionUpdate<*>) {
        if (update.position is PageEntry.Day) {
            selectDayPublishSubject.onNext(update)
        }
    }

    /**
     * With canScroll false the list never intercepts touches, leaving them to the child views.
     */
    override fun onInterceptTouchEvent(e: MotionEvent): Boolean =
        if (canScroll) super.onInterceptTouchEvent(e) else false

    fun setDays(days: List<EventDayViewModel>) {
        setDaysPublishSubject.onNext(days)
    }
}
