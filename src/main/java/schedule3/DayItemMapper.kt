/*
 * Turns a DefaultScheduleGapItem into a DefaultScheduleGapViewModel by copying its id, name, day,
 * start and stop times and session count.
 */
package schedule3

import schedule.DefaultScheduleGapViewModel
import schedule.ScheduleTimeItem
import action3.ActionType
import action3.Action2
import app.schedule5.DefaultScheduleGapItem
import kotlin.reflect.KClass

open class DayItemMapper : SectionItemMapper<DefaultScheduleGapItem, DefaultScheduleGapViewModel> {
    override val kClass: KClass<DefaultScheduleGapItem> = DefaultScheduleGapItem::class

    /**
     * Neither the section view model nor the action map is read, so the result is the same
     * whatever map is passed, null included.
     */
    override fun mapItem(
        item: DefaultScheduleGapItem,
        sectionViewModel: ScheduleTimeItem,
        map: Map<ActionType, Action2>?
    ): DefaultScheduleGapViewModel =
        DefaultScheduleGapViewModel(
            item.id,
            item.name,
            item.day,
            item.timeStart,
            item.timeStop,
            item.sessionCount
        )
}
