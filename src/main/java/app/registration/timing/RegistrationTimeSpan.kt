package app.registration.timing

import java.time.ZonedDateTime

/**
 * When a session runs, by its serial; registrations whose spans overlap conflict.
 */
data class RegistrationTimeSpan(
    val id: String,
    val title: String?,
    val start: ZonedDateTime,
    val end: ZonedDateTime
)
