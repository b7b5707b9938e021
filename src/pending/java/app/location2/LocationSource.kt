package app.location2

import es.Flowable
import es.Single

/**
 * Provides the location as a stream of results or as a single result.
 */
interface LocationSource {

    /**
     * Keeps emitting as new results arrive.
     */
    val locationStream: Flowable<LocationResultDTO>

    /**
     * Emits exactly one result, which may be an error value.
     */
    val location: Single<LocationResultDTO>

}
