/*
 * Holds the display fields of one event, including its time zone, images and active and login
 * flags, as an immutable SearchResult.
 */
package app.event2

import android.net.Uri
import java.time.ZoneId
import java.time.ZonedDateTime

data class EventViewModel(
    val id: String,
    val title: String?,
    val subtitle: String?,
    val startDate: ZonedDateTime,
    val endDate: ZonedDateTime,
    val timeZone: ZoneId,
    val thumbImage: Uri?,
    val backgroundImage: Uri?,
    val isActive: Boolean,
    val isLoginRequired: Boolean
): SearchResult
