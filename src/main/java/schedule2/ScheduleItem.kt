package schedule2

import com.pritelor.core.model.ObjectIdentifiable
import com.pritelor.core.model.ObjectIdentifier

import java.time.ZonedDateTime

/**
 * A schedule entry; its day carries its time zone.
 */
interface ScheduleItem : ObjectIdentifiable {
    val id: ObjectIdentifier
    val day: ZonedDateTime?

    override fun getObjectIdentifier(): ObjectIdentifier = id
}
