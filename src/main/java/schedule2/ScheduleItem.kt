package schedule2

import com.pritelor.core.model.ObjectIdentifiable

import java.time.ZonedDateTime

/**
 * A schedule entry whose start time carries its time zone.
 */
interface ScheduleItem : ObjectIdentifiable {
    val startTime: ZonedDateTime
}
