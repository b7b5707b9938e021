/*
 * Holds the ZoneId into which the subclass mappers convert session times.
 */
package app.schedule4

import java.time.ZoneId

abstract class ZonedMapper(open val zoneId: ZoneId) {

    companion object
}
