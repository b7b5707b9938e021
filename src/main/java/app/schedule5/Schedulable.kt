package app.schedule5

import java.time.ZonedDateTime

/**
 * Anything placed on a schedule exposes the day it falls on and whether it has sessions.
 */
abstract interface Schedulable {
    val day: ZonedDateTime
    val hasSessions: Boolean
}
