/*
 * Holds the display data for one sponsorship entry in a schedule: its images in several widths,
 * alternative text and colours, an optional link, and the key and time it exposes through
 * ScheduleItem. Both classes define value equality by hand, so lists of them compare and hash by
 * content.
 */
package sponsorship

import com.pritelor.core.model.ObjectIdentifier
import java.time.ZonedDateTime
import schedule.ScheduleItem

class SponsorshipViewModel(
    private val id: ObjectIdentifier,
    private val day: ZonedDateTime?,
    val images: List<ImageViewModel>,
    val altText: String,
    val altTextColor: String,
    val link: String?,
    val color: String
) : ScheduleItem {

    class ImageViewModel(val url: String, val width: Int, val height: Int) {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is ImageViewModel) return false

            if (url != other.url) return false
            if (width != other.width) return false
            if (height != other.height) return false

            return true
        }

        override fun hashCode(): Int {
            var result = url.hashCode()
            result = 31 * result + width
            result = 31 * result + height
            return result
        }

        override fun toString(): String {
            return "ImageViewModel(url=$url, width=$width, height=$height)"
        }
    }

    override fun getKey(): ObjectIdentifier {
        return id
    }

    override fun getTime(): ZonedDateTime? {
        return day
    }

    /**
     * Keeps the images' order; returns an empty list when no image is wide enough.
     */
    fun imageUrlsMinWidth(minWidth: Int): List<String> {
        return images.filter { it.width >= minWidth }.map { it.url }
    }

    /**
     * Picks the narrowest image at least width wide, else the widest one; for widths 100, 300 and
     * 600, a width of 250 gives 300 and 800 gives 600, and no images give null.
     */
    fun findClosestImageUrl(width: Int): String? {
        return images.filter { it.width >= width }.minByOrNull { it.width }?.url
                ?: images.maxByOrNull { it.width }?.url
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SponsorshipViewModel) return false

        if (getKey() != other.getKey()) return false
        if (getTime() != other.getTime()) return false
        // List equality uses ImageViewModel.equals, so images with the same url, width and height
        // match.
        if (images != other.images) return false
        if (altText != other.altText) return false
        if (altTextColor != other.altTextColor) return false
        if (link != other.link) return false
        if (color != other.color) return false

        return true
    }

    override fun hashCode(): Int {
        var result = id.hashCode()
        // Null properties add 0, in line with equals treating two nulls as equal.
        result = 31 * result + (day?.hashCode() ?: 0)
        result = 31 * result + images.hashCode()
        result = 31 * result + altText.hashCode()
        result = 31 * result + altTextColor.hashCode()
        result = 31 * result + (link?.hashCode() ?: 0)
        result = 31 * result + color.hashCode()
        return result
    }

    override fun toString(): String {
        return "SponsorshipViewModel(id=${getKey()}, day=${getTime()}, images=$images, altText=$altText, altTextColor=$altTextColor, link=$link, color=$color)"
    }
}
