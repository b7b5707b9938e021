package app.schedule5

import com.pritelor.core.model.ObjectIdentifier
import java.time.ZonedDateTime
import schedule2.NamedScheduleItem

/**
 * Empty item standing for a gap in the schedule.
 * @property sessionCount how many sessions is hiding in this empty item
 */
data class DefaultScheduleGapItem(
    override val id: ObjectIdentifier,
    override val name: String = "",
    override val day: ZonedDateTime,
    override val timeStart: ZonedDateTime,
    override val timeStop: ZonedDateTime,
    val sessionCount: Int = 0,
) : NamedScheduleItem
