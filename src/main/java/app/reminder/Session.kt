/*
 * Holds a session's ID, title and time-zoned start time.
 */
package app.reminder

import java.time.ZonedDateTime

data class Session(
    val id: String,
    val title: String,
    val timeStart: ZonedDateTime
)
