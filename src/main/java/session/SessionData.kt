package session

import java.time.ZonedDateTime

/**
 * A session's id, title and time span.
 */
data class SessionData(
    val id: String,
    val title: String,
    val start: ZonedDateTime,
    val end: ZonedDateTime
)
