/*
 * Pairs an Android Location with an optional level and the source type that produced it.
 */
package app.location2

import android.location.Location
import app.location.LocationSourceType

data class LocationDTO(val location: Location, val level: Int?, val source: LocationSourceType) {
    /**
     * Equality ignores time, accuracy and source, so a repeated fix at the same point and level
     * counts as the same.
     */
    fun isSameLocation(locationDTO: LocationDTO) =
            level == locationDTO.level &&
            location.latitude == locationDTO.location.latitude &&
            location.longitude == locationDTO.location.longitude
}
