package app.timerange

import java.time.ZonedDateTime

/**
 * A span between two zoned instants that can also be filtered.
 */
interface TimeSpan : Filterable {
    /**
     * The start of the timespan
     */
    val timeStart: ZonedDateTime

    /**
     * The end of the timespan
     */
    val timeStop: ZonedDateTime
}
