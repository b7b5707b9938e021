/*
 * Holds optional start and stop times and category ids for narrowing a session list.
 */
package schedule.model

import java.time.ZonedDateTime

data class SessionsFilter(
    val timeStart: ZonedDateTime?,
    val timeStop: ZonedDateTime?,
    val categoryIds: List<String>?,
)
