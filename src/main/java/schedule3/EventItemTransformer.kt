/*
 * Maps invite session items into schedule session view models. SchedulePageMapper registers it
 * under its kClass and calls mapItem for each item of that exact class.
 */
package schedule3

import action3.Action2
import action3.ActionType
import schedule.DefaultScheduleSessionViewModel
import schedule.ScheduleTimeItem
import schedule.SchedulePageModel
import app.schedule5.DefaultScheduleInviteSessionItem
import kotlin.reflect.KClass

open class EventItemTransformer : SectionItemMapper<DefaultScheduleInviteSessionItem, SchedulePageModel> {

    /**
     * SchedulePageMapper stores this mapper under kClass, so it must be the exact runtime class of
     * the items to handle; subclasses of it would not be routed here.
     */
    private val itemClass = DefaultScheduleInviteSessionItem::class

    override val kClass: KClass<DefaultScheduleInviteSessionItem> = itemClass

    override fun mapItem(
        item: DefaultScheduleInviteSessionItem,
        sectionViewModel: ScheduleTimeItem,
        map: Map<ActionType, Action2>?
    ): SchedulePageModel {
        // The fifth argument is always false for these items; missing actions become an empty
        // map.
        return DefaultScheduleSessionViewModel(
            item.id,
            item.title,
            item.timeStart,
            item.timeStop,
            false,
            item.venue,
            map ?: mapOf(),
            sectionViewModel,
            item.extraData,
            item.pictureUrl,
            item.subtitle,
            item.timeDisplay
        )
    }
}
