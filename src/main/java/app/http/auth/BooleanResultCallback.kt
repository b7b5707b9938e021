/*
 * Bridges a boolean callback to a coroutine by resuming the waiting continuation with the reported
 * result.
 */
package app.http.auth

import app.ui.details.BooleanCallback
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

internal class BooleanResultCallback(private val continuation: Continuation<Boolean>) : BooleanCallback {
    override fun onResult(result: Boolean) {
        continuation.resume(result)
    }
}
