package app.schedule5

import java.time.ZonedDateTime

/**
 * Anything placed on a schedule exposes the day it falls on and an active flag.
 */
abstract interface Schedulable {
    val day: ZonedDateTime
    val isActive: Boolean
}
