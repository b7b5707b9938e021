/*
 * Bridges OkHttp's asynchronous Callback to a suspended coroutine. Any received response,
 * successful or not, resumes the continuation, and a transport IOException resumes it by throwing.
 */
package app.database.data

import java.io.IOException
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

class ResponseCallback(private val continuation: Continuation<Response>) : Callback {
    override fun onResponse(call: Call, response: Response) {
        continuation.resume(response)
    }

    override fun onFailure(call: Call, e: IOException) {
        continuation.resumeWithException(e)
    }

}
