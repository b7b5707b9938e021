/*
 * Converts a DefaultSchedulePrivateSessionItem into a DefaultScheduleSessionViewModel, returned as
 * the general ScheduleItem type. It copies the item's fields and attaches the section the item
 * sits in and its actions.
 */
package schedule3

import schedule.ScheduleTimeItem
import schedule.DefaultScheduleSessionViewModel
import schedule.ScheduleItem
import action3.Action2
import action3.ActionType
import app.schedule5.DefaultSchedulePrivateSessionItem
import kotlin.reflect.KClass

open class PageItemMapper : SectionItemMapper<DefaultSchedulePrivateSessionItem, ScheduleItem> {
    override val kClass: KClass<DefaultSchedulePrivateSessionItem> = DefaultSchedulePrivateSessionItem::class

    /**
     * A null action map becomes an empty map, so the view model never receives null, and the fifth
     * argument is always false for these items.
     */
    override fun mapItem(
        item: DefaultSchedulePrivateSessionItem,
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
