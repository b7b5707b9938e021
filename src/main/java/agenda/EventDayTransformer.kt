package agenda

import action3.Action2
import action3.ActionType
import schedule.ScheduleTimeItem
import schedule2.FilteredScheduleItemDelegate
import schedule3.SectionItemMapper
import kotlin.reflect.KClass

/** A session that the filters hide stands in its day only as that day's section. */
class EventDayTransformer : SectionItemMapper<FilteredScheduleItemDelegate, ScheduleTimeItem> {
    override val kClass: KClass<FilteredScheduleItemDelegate> = FilteredScheduleItemDelegate::class

    override fun mapItem(
        item: FilteredScheduleItemDelegate,
        sectionViewModel: ScheduleTimeItem,
        map: Map<ActionType, Action2>?
    ): ScheduleTimeItem = sectionViewModel
}
