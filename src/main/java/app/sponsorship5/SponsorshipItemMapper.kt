/*
 * Builds a sponsorship view model from a schedule item. The day comes from the enclosing time
 * section, the images are copied one by one and the action map is not read.
 */
package app.sponsorship5

import action3.Action2
import action3.ActionType
import schedule.ScheduleTimeItem
import schedule3.SectionItemMapper
import sponsorship.SponsorshipViewModel
import sponsorship4.SponsorshipScheduleItem

class SponsorshipItemMapper : SectionItemMapper<SponsorshipScheduleItem, SponsorshipViewModel> {
    private val itemType = SponsorshipScheduleItem::class

    /**
     * Declares the item class this mapper accepts, matching its first type parameter.
     */
    override val kClass = itemType

    override fun mapItem(
        item: SponsorshipScheduleItem,
        sectionViewModel: ScheduleTimeItem,
        map: Map<ActionType, Action2>?
    ): SponsorshipViewModel {
        return SponsorshipViewModel(
            id = item.id,
            day = sectionViewModel.time,
            images = item.images.map {
                // Width and height are kept because the view holder derives the image's aspect
                // ratio from them.
                SponsorshipViewModel.ImageViewModel(
                    url = it.url,
                    width = it.width,
                    height = it.height
                )
            },
            altText = item.altText,
            altTextColor = item.altTextColor,
            link = item.link,
            color = item.color
        )
    }
}
