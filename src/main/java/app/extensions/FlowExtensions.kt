package app.extensions

import io.reactivex.Observable
import java.util.Optional
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.rx2.asObservable as rxObservable

/**
 * Converts this [Flow] into an RxJava observable by using the coroutines Rx conversion, intended as a convenience
 * method for interop between RxJava and Coroutines [Flow].
 */
@JvmOverloads
fun <T : Any> Flow<T>.asObservable(context: CoroutineContext = EmptyCoroutineContext): Observable<T> {
    // The returned observable collects this flow in the given context; the default adds no
    // dispatcher or other elements.
    return rxObservable(context)
}

/**
 * Converts this [Flow] into an RxJava observable of [Optional] by using the coroutines Rx conversion, intended as a
 * convenience method for interop between RxJava and Coroutines [Flow].
 */
@JvmOverloads
fun <T : Any> Flow<T?>.asOptionalObservable(context: CoroutineContext = EmptyCoroutineContext): Observable<Optional<T>> {
    // Rx streams cannot carry null, so each value is wrapped and a null value arrives as an empty
    // Optional.
    return map {
        Optional.ofNullable(it)
    }.rxObservable(context)
}
