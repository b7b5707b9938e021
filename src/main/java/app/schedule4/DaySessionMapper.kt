/*
 * Converts a Session into a private-session schedule item whose start, end and day are all
 * expressed in the zone taken from the ScheduleConfig. That zone is held by the ZonedMapper base,
 * and mapSession moves each instant into it before truncating the start to midnight for day
 * grouping.
 */
package app.schedule4

import app.schedule3.ScheduleConfig
import com.pritelor.core.model.ObjectIdentifier
import java.time.ZonedDateTime
import java.time.temporal.ChronoUnit
import schedule.model.Session
import app.schedule5.ScheduleItemVariant
import app.schedule5.DefaultSchedulePrivateSessionItem

open class DaySessionMapper @JvmOverloads constructor(
    config: ScheduleConfig
) : ZonedMapper(
    config.getTimeZone()
) {
    /** Maps session type into Day Session Item type. */
    open fun mapSession(session: Session): ScheduleItemVariant {
        // Adjust the start and end times to the display zone.
        val startTime: ZonedDateTime = session.timeStart
            .toOffsetDateTime()
            .atZoneSameInstant(
                zoneId
            )

        // The stop time is converted but not truncated, so a session from 23:30 to 00:30 keeps its
        // end on the next date while its day is the start's date.
        val endTime: ZonedDateTime = session.timeStop
            .toOffsetDateTime()
            .atZoneSameInstant(
                zoneId
            )

        // Truncates the time to support day grouping.
        val day: ZonedDateTime = startTime.truncatedTo(
            ChronoUnit.DAYS
        )

        // The identifier is keyed with privateSessionType, not the EntityTypes.sessionType used by
        // SessionMapper2.
        return DefaultSchedulePrivateSessionItem(
            ObjectIdentifier(
                ScheduleItemTypes.privateSessionType,
                session.id
            ),
            session.title,
            day,
            startTime,
            endTime,
            session.venue,
            session.categories,
            pictureUrl = session.pictureUrl,
            subtitle = session.subtitle,
            timeDisplay = session.timeDisplay
        )
    }

    companion object
}
