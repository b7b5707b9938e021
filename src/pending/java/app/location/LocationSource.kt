package app.location

import app.location2.LocationResult2

/**
 * Common contract for the GPS and beacon location providers consumed by navigation.
 */
interface LocationSource {
    val locationStream: es.h_2<LocationResult2>
}
