package schedule3

import schedule.DefaultScheduleSectionViewModel
import schedule.DefaultScheduleSessionViewModel
import schedule.ScheduleItem
import action.Action2
import action.ActionType
import schedule.items.SchedulePageItem
import kotlin.reflect.KClass

/**
 * Maps a page item to a session view model the same way sessions are mapped. A null action map or
 * null extra data becomes an empty map; the flag is always false.
 */
open class PageItemMapper : SectionItemMapper<SchedulePageItem, ScheduleItem> {
    override val kClass: KClass<SchedulePageItem> = SchedulePageItem::class

    override fun mapItem(
        item: SchedulePageItem,
        sectionViewModel: DefaultScheduleSectionViewModel,
        map: Map<ActionType, Action2>?
    ): ScheduleItem =
        DefaultScheduleSessionViewModel(
            item.getId(),
            item.getName(),
            item.getStartTime(),
            item.getEndTime(),
            false,
            item.getDetails(),
            map ?: emptyMap(),
            sectionViewModel,
            extraData = item.getExtraData() ?: emptyMap(),
            displayTitle = item.getDisplayTitle(),
            displaySubtitle = item.getDisplaySubtitle(),
            getTime = item.getTime()
        )
}
