/*
 * Placeholder schedule item, carrying a title and the day it stands for.
 */
package app.today2

import com.pritelor.core.model.ObjectIdentifier
import com.pritelor.core.model.ObjectType
import java.time.ZonedDateTime
import schedule2.ScheduleItem

data class TodaySessionListEmpty(
    val title: String,
    override val day: ZonedDateTime,
) : ScheduleItem {
    /**
     * The id comes from the day's string form, so placeholders for the same day share an id.
     */
    private val emptyModel = ObjectIdentifier(ObjectType("today_empty"), id = day.toString())

    override val id = emptyModel
}
