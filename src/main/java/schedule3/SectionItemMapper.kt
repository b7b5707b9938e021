/*
 * Maps one kind of schedule2 item to a schedule entry, given its section and optional actions.
 * kClass names the input type at runtime.
 */
package schedule3

import schedule.ScheduleTimeItem
import schedule.ScheduleItem as ScheduleEntry
import action3.Action2
import action3.ActionType
import schedule2.ScheduleItem
import kotlin.reflect.KClass

interface SectionItemMapper<In : ScheduleItem, Out : ScheduleEntry> {
    val kClass: KClass<In>

    fun mapItem(
        item: In,
        sectionViewModel: ScheduleTimeItem,
        map: Map<ActionType, Action2>?
    ): Out
}
