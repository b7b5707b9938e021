/*
 * Coroutine exception handler, installed under the given context key, that logs each uncaught
 * exception through the image loader's logger with the RealImageLoader tag. Nothing is logged when
 * that logger is null.
 */
package imageloader

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import v2.log

internal class ExceptionHandler(
    key: CoroutineContext.Key<*>,
    private val imageLoader: RealImageLoader
) : AbstractCoroutineContextElement(key), CoroutineExceptionHandler {

    override fun handleException(context: CoroutineContext, exception: Throwable) {
        imageLoader.logger?.log("RealImageLoader", exception)
    }
}
