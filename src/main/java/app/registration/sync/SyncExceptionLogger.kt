/*
 * A coroutine exception handler that logs only the message of an uncaught exception, at verbose
 * level. It does not rethrow the exception or log its stack trace.
 */
package app.registration.sync

import app.util.AppLog
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

class SyncExceptionLogger(
    key: CoroutineExceptionHandler.Key
) : AbstractCoroutineContextElement(key), CoroutineExceptionHandler {

    override fun handleException(
        context: CoroutineContext,
        exception: Throwable
    ) {
        AppLog.verbose(
            "RegistrationRepository",
            "Caught exception during background sync: ${exception.message}"
        )
    }
}
