package schedule3

import actions.Action2
import actions.ActionType
import schedule.DefaultScheduleSessionViewModel
import schedule.ScheduleTimeItem
import schedule.SchedulePage
import sessions.ScheduleEventItem
import kotlin.reflect.KClass

open class EventItemTransformer : SectionItemMapper<ScheduleEventItem, SchedulePage> {

    private val itemClass = ScheduleEventItem::class

    override fun getKClass(): KClass<ScheduleEventItem> = itemClass

    override fun createItem(
        item: ScheduleEventItem,
        sectionViewModel: ScheduleTimeItem,
        map: Map<ActionType, Action2>?
    ): SchedulePage {
        // The fifth argument is always false for these items; missing actions and attributes
        // become empty maps.
        return DefaultScheduleSessionViewModel(
            item.id,
            item.name,
            item.startTime,
            item.endTime,
            false,
            item.location,
            map ?: mapOf(),
            sectionViewModel,
            item.attributes ?: mapOf(),
            item.subtitle,
            item.imageUrl,
            item.tags
        )
    }
}
