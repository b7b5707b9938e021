/*
 * Holds one event's data as an immutable value: start and end are zoned date-times with a separate
 * zone field, and the rest covers optional location, images, links, login and access settings.
 * hasPrivateAccess is computed from the two private-code fields.
 */
package app.clusterapi

import java.time.ZoneId
import java.time.ZonedDateTime
import java.util.Date

data class EventDTO(
    val id: String,
    val title: String?,
    val startDateTime: ZonedDateTime,
    val endDateTime: ZonedDateTime,
    val timeZone: ZoneId,
    val city: String?,
    val country: String?,
    val latitude: Double?,
    val longitude: Double?,
    val image: String?,
    val thumbImage: String?,
    val backgroundImage: String?,
    val description: String?,
    val website: String?,
    val venue: String?,
    val isActive: Boolean,
    val originalId: String?,
    val originalCode: String?,
    val registrationLink: String?,
    val passwordResetPageUrl: String?,
    val authUrl: String?,
    val authToken: String?,
    val isLoginRequired: Boolean,
    val extra: String?,
    val isMagicLinkEnabled: Boolean,
    val accessDate: Date?,
    val isFeatured: Boolean,
    val privateCode: String?,
    val privateCodes: Set<String>,
    val minimumAppVersion: String?
) {
    /**
     * Recomputed on each read: true if privateCode is non-null and non-empty, or if privateCodes
     * has any entry. A null privateCode with an empty set gives false.
     */
    val hasPrivateAccess: Boolean get() = !privateCode.isNullOrEmpty() || privateCodes.isNotEmpty()
}
