/*
 * Section key pairing a header title with its day; data-class equality lets it act as a map key.
 */
package app.today2

import java.time.ZonedDateTime
import schedule2.ScheduleGroup

data class TodaySessionListGroup(
    val title: String,
    val day: ZonedDateTime
): ScheduleGroup
