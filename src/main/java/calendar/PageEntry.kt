package calendar

import java.time.ZonedDateTime

/**
 * A position in the schedule: an entry of a page, a day of the day selector, or a page.
 */
sealed class PageEntry {
    abstract val index: Int?
    abstract val day: ZonedDateTime?

    data class Schedule(override val index: Int?, val entryId: Any?, val pageIndex: Int, override val day: ZonedDateTime?) : PageEntry()

    data class Day(override val index: Int?, override val day: ZonedDateTime?) : PageEntry()

    data class Page(override val index: Int, override val day: ZonedDateTime?) : PageEntry()
}
