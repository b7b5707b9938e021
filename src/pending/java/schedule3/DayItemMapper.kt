package schedule3

import schedule.DefaultScheduleGapViewModel
import schedule.DefaultScheduleSectionViewModel
import action.ActionType
import action.Action2
import schedule.items.ScheduleGapItem
import kotlin.reflect.KClass

/**
 * Maps a gap item to a gap view model; the action map is not used because gaps carry no actions.
 */
open class DayItemMapper : SectionItemMapper<ScheduleGapItem, DefaultScheduleGapViewModel> {
    override val kClass: KClass<ScheduleGapItem> = ScheduleGapItem::class

    override fun mapItem(
        item: ScheduleGapItem,
        sectionViewModel: DefaultScheduleSectionViewModel,
        map: Map<ActionType, Action2>?
    ): DefaultScheduleGapViewModel =
        DefaultScheduleGapViewModel(
            item.getId(),
            item.getName(),
            item.getDescription(),
            item.getStartTime(),
            item.getEndTime(),
            item.getStyle()
        )
}
