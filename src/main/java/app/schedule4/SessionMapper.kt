/*
 * Turns a catalog Session into a DefaultScheduleInviteSessionItem, moving its start and stop into
 * the configured time zone while keeping the same instants, and copying the display fields
 * unchanged.
 */
package app.schedule4

import com.pritelor.core.model.ObjectIdentifier
import app.schedule3.ScheduleConfig
import app.schedule5.TitledScheduleItem
import app.schedule5.DefaultScheduleInviteSessionItem
import java.time.temporal.ChronoUnit
import schedule.model.Session

/**
 * Maps Session objects from the catalog to TitledScheduleItem models for display,
 * in the time zone of the schedule configuration.
 */
open class SessionMapper(config: ScheduleConfig) : ZonedMapper(config.timeZone) {


    open fun mapSession(session: Session): TitledScheduleItem {
        val timeStart = session.timeStart.toOffsetDateTime().atZoneSameInstant(zoneId)
        val timeStop = session.timeStop.toOffsetDateTime().atZoneSameInstant(zoneId)
        // Day is midnight of the local start date in zoneId: a start at 23:30 in zoneId gives
        // 00:00 of that date, even if the session's own offset puts it on the next day.
        val day = timeStart.truncatedTo(ChronoUnit.DAYS)

        val id = ObjectIdentifier(ScheduleItemTypes.inviteSessionType, session.id)

        return DefaultScheduleInviteSessionItem(
            id = id,
            title = session.title,
            day = day,
            timeStart = timeStart,
            timeStop = timeStop,
            venue = session.venue,
            categoryIds = session.categories,
            pictureUrl = session.pictureUrl,
            subtitle = session.subtitle,
            timeDisplay = session.timeDisplay
        )

    }

    companion object Defaults {


    }

}
