package app.lanbemex

import es.a0_2
import mapdata.MapRegion
import mapdata.RouteResult

/**
 * After disposal the error is dropped instead of being delivered to onError.
 */
fun a0_2<RouteResult>.emitError(throwable: Throwable) {
    if (!isDisposed) onError(throwable)
}

fun a0_2<Long>.emitLongError(throwable: Throwable) {
    if (!isDisposed) onError(throwable)
}

fun a0_2<MapRegion>.emitInfoError(throwable: Throwable) {
    if (!isDisposed) onError(throwable)
}
