package app.personaltime

import java.util.Date

/**
 * A personal time that the attendee keeps in the schedule beside meetings: what
 * ProxyMeetingsPTParser turns into a Meeting (its id, name, times, location and description).
 */
data class PersonalTime(
    val id: String,
    val name: String?,
    val startTime: Date?,
    val endTime: Date?,
    val location: String?,
    val description: String?,
)
