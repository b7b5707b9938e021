/*
 * Common contract for the GPS and beacon sources: each exposes one Flowable of location results.
 */
package app.location

import app.location2.LocationResult
import io.reactivex.rxjava3.core.Flowable

interface LocationSource {
    val locationStream: Flowable<LocationResult>
}
