package schedule3

import schedule.DefaultScheduleSectionViewModel
import schedule.ScheduleTimeItem
import action.Action2
import action.ActionType
import schedule2.ScheduleEntry
import kotlin.reflect.KClass

/**
 * Maps one schedule entry type to a time item for a section; kClass gives the input type handled
 * by each mapper.
 */
interface SectionItemMapper<In : ScheduleEntry, Out : ScheduleTimeItem> {
    val kClass: KClass<In>

    fun mapItem(
        item: In,
        sectionViewModel: DefaultScheduleSectionViewModel,
        map: Map<ActionType, Action2>?
    ): Out
}
