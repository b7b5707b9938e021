package app.location2

import app.location2.LocationResult
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.core.Single

/**
 * Provides the location as a stream of results or as a single result.
 */
interface LocationSource {

    /**
     * Keeps emitting as new results arrive.
     */
    val locationStream: Flowable<LocationResult>

    /**
     * Emits exactly one result, which may be an error value.
     */
    val location: Single<LocationResult>

}
