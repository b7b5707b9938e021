/*
 * Holds one sponsorship entry for a schedule: its images with width and height, alt text and its
 * colour, a colour, an optional link and an optional day.
 */
package sponsorship4

import com.pritelor.core.model.ObjectIdentifier
import java.time.ZonedDateTime
import schedule2.ScheduleItem

data class SponsorshipScheduleItem
(
    override val id: ObjectIdentifier,
    val images: List<Image>,
    val altText: String,
    val altTextColor: String,
    val link: String?,
    val color: String,
    override val day: ZonedDateTime?
) : ScheduleItem {

    data class Image
    (
        val url: String,
        val width: Int,
        val height: Int,
    )
}
