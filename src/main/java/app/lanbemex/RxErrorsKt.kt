/*
 * Each helper forwards an error only while the emitter is not disposed. The names differ because
 * the receiver types erase to the same JVM signature.
 */
package app.lanbemex

import io.reactivex.rxjava3.core.SingleEmitter
import mapdata.MapRegion
import mapdata.RouteResult

fun SingleEmitter<RouteResult>.emitError(throwable: Throwable) {
    if (!isDisposed) onError(throwable)
}

fun SingleEmitter<Long>.emitLongError(throwable: Throwable) {
    if (!isDisposed) onError(throwable)
}

fun SingleEmitter<MapRegion>.emitInfoError(throwable: Throwable) {
    if (!isDisposed) onError(throwable)
}
