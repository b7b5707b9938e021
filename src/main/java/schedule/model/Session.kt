/*
 * Holds one schedule session with zoned start and stop times. Venue, picture, subtitle and display
 * time default to null, and categories default to an empty list.
 */
package schedule.model

import com.pritelor.core.model.ObjectIdentifier
import java.time.ZonedDateTime

data class Session(
    val id: String,
    val title: String,
    val timeStart: ZonedDateTime,
    val timeStop: ZonedDateTime,
    val venue: String? = null,
    val pictureUrl: String? = null,
    val subtitle: String? = null,
    val categories: List<ObjectIdentifier> = emptyList(),
    val timeDisplay: String? = null
)
