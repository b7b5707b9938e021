/*
 * Declares the contract for turning an event's start and end times into list text.
 */
package app.event.time

import java.time.ZonedDateTime

interface EventTimeFormat {
    fun formatEventListTime(
        time: ZonedDateTime?,
        endTime: ZonedDateTime?,
        customFormat: String?
    ): String
}
