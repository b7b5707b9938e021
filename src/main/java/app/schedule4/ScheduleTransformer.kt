/*
 * Builds a ScheduleView from a stream of schedule item lists by running it through the filter,
 * augmenter and grouper converters, in that order, then wrapping the grouped map in a PageModel.
 * The page type given at construction is reported through getResult and is stored in each
 * PageModel, with the filter's callbackUrl as the filter name.
 */
package app.schedule4

import app.sessions.ExtendedItemConverter
import app.sessions.ScheduleGrouper
import app.sessions.SessionItemConverter
import app.sessions.StatusSource
import io.reactivex.Observable
import schedule2.ScheduleGroup
import schedule2.ScheduleItem
import schedule2.ScheduleView
import schedule2.UrlTyped
import app.schedule5.PageModel

open class ScheduleTransformer(
    open val title: String,
    open val filter: ExtendedItemConverter,
    open val augmenter: SessionItemConverter,
    open val grouper: ScheduleGrouper,
    val pageType: UrlTyped = UrlTyped.ScheduleTab.SCHEDULE
) : StatusSource {

    override fun getResult(): UrlTyped {
        return pageType
    }

    override fun apply(upstream: Observable<List<ScheduleItem>>): Observable<ScheduleView> {
        return upstream
            .compose(filter)
            .compose(augmenter)
            .compose(grouper)
            .map(this@ScheduleTransformer::mapSchedule)
    }

    protected open fun mapSchedule(scheduleMap: Map<ScheduleGroup, List<ScheduleItem>>): ScheduleView {
        return PageModel(title, scheduleMap, getResult(), filterName)
    }

    open val filterName: String
        get() = filter.callbackUrl
}
