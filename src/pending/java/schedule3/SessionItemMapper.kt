package schedule3

import schedule.DefaultScheduleSectionViewModel
import schedule.DefaultScheduleSessionViewModel
import schedule.ScheduleItem
import action.Action2
import action.ActionType
import schedule.items.ScheduleSessionItem
import kotlin.reflect.KClass

/**
 * Maps a session item to a session view model. A null action map or null extra data becomes an
 * empty map, so the view model never holds null for either.
 */
open class SessionItemMapper : SectionItemMapper<ScheduleSessionItem, ScheduleItem> {
    override val kClass: KClass<ScheduleSessionItem> = ScheduleSessionItem::class

    override fun mapItem(
        item: ScheduleSessionItem,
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
