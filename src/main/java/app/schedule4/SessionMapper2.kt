package app.schedule4

import app.schedule3.ScheduleConfig
import com.pritelor.core.model.EntityTypes
import com.pritelor.core.model.ObjectIdentifier
import java.time.ZonedDateTime
import java.time.temporal.ChronoUnit
import schedule.model.Session
import app.schedule5.ScheduleItem
import app.schedule5.DefaultScheduleSessionItem

/** Display layer for session items. Maps data types from service layer. */
open class SessionMapper2  @JvmOverloads constructor(
    config: ScheduleConfig
) : ZonedMapper(
    config.getTimeZone()
) {
    /** Maps session type into Session Item type. */
    open fun mapSession(session: Session): ScheduleItem {
        // Adjust the start and end times to the display zone.
        val startTime: ZonedDateTime = session.timeStart
            .toOffsetDateTime()
            .atZoneSameInstant(
                zoneId
            )

        // Same instant, shown in the configured zone; a session at 23:30 in one zone may fall on
        // the next day here.
        val endTime: ZonedDateTime = session.timeStop
            .toOffsetDateTime()
            .atZoneSameInstant(
                zoneId
            )

        // Truncates the time to support day grouping.
        val day: ZonedDateTime = startTime.truncatedTo(
            ChronoUnit.DAYS
        )

        // Day is the start time cut to midnight in the display zone, e.g. 14:05 becomes 00:00 of
        // that date.
        return DefaultScheduleSessionItem(
            ObjectIdentifier(
                EntityTypes.sessionType,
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
