/*
 * Supplies the pages of a ViewPager from a list of schedule page models, building one SchedulePage
 * per position and keeping created pages in a map keyed by position. Each page's scroll stream is
 * turned into AppAction.UpdatePosition values and fed into one shared subject that callers read
 * through getIntents. refreshPages swaps the model list, pushes new models into the live pages and
 * triggers a pager refresh. applyUpdate routes a position update to the page it targets, and
 * release drops subscriptions and page references.
 */
package com.pritelor.library.feature.schedule.view.widget.page

import action3.Action2
import action3.ActionRegistry
import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter
import app.schedule.AppComponent
import app.schedule.ScheduleScreenComponent
import app.action.AppAction
import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.plusAssign
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.subjects.PublishSubject
import kotlinx.coroutines.CoroutineScope
import schedule.SchedulePageViewModel
import calendar.PageEntry
import calendar.PositionDataViewModel
import calendar.PositionUpdate

open class SchedulePagerAdapter(
    protected open val context: Context,
    protected open val appComponent: AppComponent,
    protected open val screenComponent: ScheduleScreenComponent,
    protected open val actionRegistry: ActionRegistry,
    protected open val loginOnClick: () -> Unit,
    protected open val onAction: ((Action2) -> Unit)?,
    protected open val backgroundScope: CoroutineScope
) : PagerAdapter() {
    /**
     * Stays null until refreshPages runs, so getCount reports 0 and the pager builds no pages
     * before the first refresh.
     */
    protected open var pages: List<SchedulePageViewModel>? = null
    protected open val disposables = CompositeDisposable()

    protected open val intentSubject = PublishSubject.create<AppAction>()
    /**
     * Holds only pages that currently exist: entries are added in instantiateItem and removed in
     * destroyItem under the same position key.
     */
    protected open val schedulePages = hashMapOf<Int, SchedulePage>()

    override fun getCount(): Int = pages?.size ?: 0

    fun getIntents(): Observable<AppAction> = intentSubject

    override fun getPageTitle(position: Int): CharSequence? = pages?.get(position)?.name

    /**
     * instantiateItem returns the page view itself as the key object, so a plain equality check is
     * enough.
     */
    override fun isViewFromObject(view: View, obj: Any): Boolean = view == obj

    override fun destroyItem(container: ViewGroup, position: Int, view: Any) {
        container.removeView(view as? View)
        schedulePages.remove(position)
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val page = SchedulePage(context)
        container.addView(page)
        schedulePages[position] = page

        // onErrorComplete turns a failed initView into an empty completion, so the subscriber sees
        // no error.
        pages?.get(position)?.let {
            disposables += page.initView(
                appComponent,
                screenComponent,
                actionRegistry,
                onAction,
                loginOnClick,
                it,
                backgroundScope
            ).onErrorComplete()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(
                    onSuccess = {}
                )
        }

        // only distinct scroll positions are turned into intents
        page.getScrollingObservable()
            .distinctUntilChanged()
            .map { (scheduleIndex, id, day) ->
                AppAction.UpdatePosition(
                    PageEntry.Schedule(scheduleIndex, id, position, day)
                )
            }.subscribe(intentSubject)

        return page
    }

    // Replaces the page models, hands them to the pages already created and emits the first
    // result of those updates.
    fun refreshPages(
        newPages: List<SchedulePageViewModel>,
        positionData: PositionDataViewModel?
    ): Maybe<PositionDataViewModel> {
        // Must be set before notifyDataSetChanged so getCount and getPageTitle already read the
        // new list.
        pages = newPages

        // Only pages that currently exist in schedulePages and still have a model in newPages
        // are updated; keys beyond the new list are skipped.
        val updates = schedulePages.keys.mapNotNull { key ->
            newPages.getOrNull(key)?.let { schedulePages[key]?.setNewViewModel(it, positionData) }
        }

        notifyDataSetChanged()

        // With no created pages the list is empty and the Maybe completes without a value;
        // otherwise the first update to finish wins.
        return Maybe.merge(updates)
            .firstElement()
    }

    fun applyUpdate(update: PositionUpdate<*>) {
        val position = update.position
        if (position is PageEntry.Schedule) {
            // Updates aimed at a position that has no created page are dropped.
            schedulePages[position.pageIndex]?.onUpdate(update)
        }
    }

    fun release() {
        // clear, unlike dispose, leaves the CompositeDisposable usable for pages created later.
        disposables.clear()
        schedulePages.clear()
    }
}
