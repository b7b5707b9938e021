/*
 * Converts a DefaultScheduleSessionItem into a DefaultScheduleSessionViewModel, exposed as a
 * ScheduleItem. It uses the same arguments that PageItemMapper builds for private session items.
 */
package schedule3

import schedule.ScheduleTimeItem
import schedule.DefaultScheduleSessionViewModel
import schedule.ScheduleItem
import action3.Action2
import action3.ActionType
import app.schedule5.DefaultScheduleSessionItem
import kotlin.reflect.KClass

open class SessionItemMapper : SectionItemMapper<DefaultScheduleSessionItem, ScheduleItem> {
    override val kClass: KClass<DefaultScheduleSessionItem> = DefaultScheduleSessionItem::class

    /**
     * A null action map is replaced by an empty one, and the fifth argument is always false. The
     * section view model is stored on the result.
     */
    override fun mapItem(
        item: DefaultScheduleSessionItem,
        sectionViewModel: ScheduleTimeItem,
        map: Map<ActionType, Action2>?
    ): ScheduleItem =
        DefaultScheduleSessionViewModel(
            item.id,
            item.title,
            item.timeStart,
            item.timeStop,
            false,
            item.venue,
            map ?: emptyMap(),
            sectionViewModel,
            item.extraData,
            item.pictureUrl,
            item.subtitle,
            item.timeDisplay
        )
}
