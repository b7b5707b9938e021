package app.extensions

import es.r_2
import java.util.Optional
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import ou.i_2

/**
 * Converts this [Flow] into an RxJava observable by using the coroutines Rx conversion, intended as a convenience
 * method for interop between RxJava and Coroutines [Flow].
 */
@JvmOverloads
fun <T> Flow<T>.asObservable(context: CoroutineContext = EmptyCoroutineContext): r_2<T> {
    // The returned observable collects this flow in the given context; the default adds no
    // dispatcher or other elements.
    return i_2.e(this, context)
}

/**
 * Converts this [Flow] into an RxJava observable of [Optional] by using the coroutines Rx conversion, intended as a
 * convenience method for interop between RxJava and Coroutines [Flow].
 */
@JvmOverloads
fun <T> Flow<T>.asOptionalObservable(context: CoroutineContext = EmptyCoroutineContext): r_2<Optional<T>> {
    // Rx streams cannot carry null, so each value is wrapped and a null value arrives as an empty
    // Optional.
    return i_2.e(map {
        Optional.ofNullable(it)
    }, context)
}
