/*
 * Adapter for the day strip that keeps two separate markers: selectedPosition, the highlighted
 * index, and selectedDay, which holders compare with each item to show the today state. New lists
 * are diffed on the computation scheduler and applied on the main thread, and the returned
 * Completable lets the caller wait for that. Each bound holder gets a click subscription that
 * moves the highlight and emits a PageEntry.Day on selectionSubject.
 */
package com.pritelor.library.feature.schedule.view.widget.day

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import app.R
import calendar.PageEntry
import com.jakewharton.rxbinding3.view.clicks
import com.selbero.azimov.Controller
import app.schedule3.ScheduleConfig
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.plusAssign
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject
import schedule.EventDayViewModel
import app.schedule.style.ScheduleStyle
import app.ui.ItemViewHolder
import app.ui.ListAdapter
import java.time.ZonedDateTime

open class DaySelectorAdapter(
    protected open val theme: ScheduleStyle,
    private val config: ScheduleConfig
) : ListAdapter<EventDayViewModel>() {

    protected open val selectionSubject: PublishSubject<PageEntry.Day> = PublishSubject.create()
    protected open val dateFormatter = DayLabelFormatter(Controller.getAppContext())
    protected open var selectedDay: ZonedDateTime? = null
    private var selectedPosition = RecyclerView.NO_POSITION
    /**
     * One click subscription per bound holder; onViewRecycled disposes it and removes it.
     */
    protected open val bindingDisposables = mutableMapOf<ItemViewHolder<EventDayViewModel>, Disposable>()
    protected open val disposables = CompositeDisposable()

    val selectedItem: EventDayViewModel?
        get() = items.getOrNull(selectedPosition)

    val selectionObservable: Observable<PageEntry.Day>
        get() = selectionSubject

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder<EventDayViewModel> {
        val context = parent.context
        val view = LayoutInflater.from(context)
            .inflate(R.layout.item_day_selector, parent, false)
        val holder = DayViewHolder(view, dateFormatter)
        holder.applyTheme(theme)

        return holder
    }

    override fun onBindViewHolder(holder: ItemViewHolder<EventDayViewModel>, position: Int) {
        // DayViewHolder.bind compares each day with currentDay, so currentDay is assigned before
        // delegating to the base bind.
        holder.itemView.isSelected = position == selectedPosition
        (holder as? DayViewHolder)?.apply { currentDay = selectedDay }
        super.onBindViewHolder(holder, position)
        // The day is captured at bind time, and onDayClicked looks its index up again, so the
        // emitted index follows the current list even after later diffs move items.
        val time = items[position].day
        bindingDisposables[holder] =
            holder.itemView.clicks()
                .subscribe { onDayClicked(time, it) }
    }

    override fun onViewRecycled(holder: ItemViewHolder<EventDayViewModel>) {
        super.onViewRecycled(holder)
        bindingDisposables.remove(holder)?.dispose()
    }

    override fun submitList(list: List<EventDayViewModel>): Completable {
        // Disposing the pending dispatch keeps an older diff from being applied after a newer list
        // arrives.
        disposables.clear()

        // The diff is taken against the items held at call time; share lets the dispatch below and
        // the returned Completable use one computation.
        val updates = Observable.just(createDiffCallback(this.items, list))
            .map { calculateDiff(it) }
            .subscribeOn(Schedulers.computation())
            .observeOn(AndroidSchedulers.mainThread())
            .share()
        disposables += updates
            .subscribe { dispatchDiffUpdates(list, it) }

        // Completes after dispatchDiffUpdates has run, because the dispatch subscriber was
        // attached first.
        return updates.ignoreElements()
    }

    private fun calculateDiff(d: DiffUtil.Callback): DiffUtil.DiffResult =
        DiffUtil.calculateDiff(d)

    private fun dispatchDiffUpdates(items: List<EventDayViewModel>, diffResult: DiffUtil.DiffResult) {
        // items must be swapped before dispatching so that the change notifications describe the
        // new list.
        this.items = items
        diffResult.dispatchUpdatesTo(this)
    }

    /**
     * Passing the current selectedPosition makes the diff rebind whatever item sits at that index.
     */
    override fun createDiffCallback(oldList: List<EventDayViewModel>, newList: List<EventDayViewModel>): DiffUtil.Callback =
        DayDiffCallback(oldList, newList, selectedPosition)

    /**
     * Sets the day and rebinds all items when it changes.
     *
     * @param day    The day to set.
     */
    open fun selectDay(day: ZonedDateTime) {
        // Any change rebinds every item, because the matching day can be anywhere in the list.
        if (this.selectedDay == day) return
        this.selectedDay = day
        notifyDataSetChanged()
    }

    /**
     * Sets the selected position on this adapter.
     *
     * @param position    The position to select.
     */
    fun setSelectedPosition(position: Int) {
        // Both the old and the new index are notified so the highlight moves: going from 2 to 5
        // rebinds items 2 and 5, and -1 (NO_POSITION) on either side is skipped.
        val oldIndex = selectedPosition

        selectedPosition = position

        if (oldIndex >= 0) {
            notifyItemChanged(oldIndex)
        }

        if (position >= 0) {
            notifyItemChanged(position)
        }
    }

    private fun onDayClicked(itemDay: ZonedDateTime?, unit: Unit) {
        // If no item has that day, indexOfFirst gives -1, which clears the highlight and is
        // emitted as the index.
        val index = items.indexOfFirst { it.day == itemDay }
        setSelectedPosition(index)
        selectionSubject.onNext(PageEntry.Day(index, itemDay))
    }

    protected open class DayDiffCallback(
        oldList: List<EventDayViewModel>,
        newList: List<EventDayViewModel>,
        private val selectedPosition: Int
    ) : ListAdapter.DiffCallback<EventDayViewModel>(oldList, newList) {

        /**
         * Items are matched by their day alone, so a day whose model changed counts as the same
         * item and is updated in place.
         */
        override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean =
            oldItems[oldItemPosition].day == newItems[newItemPosition].day

        // Items at the selected position are never reported as the same so they get rebound
        override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean =
            super.areContentsTheSame(oldItemPosition, newItemPosition)
                && oldItemPosition != selectedPosition
                && newItemPosition != selectedPosition
    }
}
