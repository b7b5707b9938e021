/*
 * Hands a login response's JSON body to SyncLoginRequest.saveSession, together with a minimal
 * HttpURLConnection that answers header lookups from the response; the request's callbacks do
 * nothing.
 */
package app.sync

import okhttp3.Response
import org.json.JSONException
import org.json.JSONObject
import java.net.HttpURLConnection

class UserDataResponder {
    /**
     * An implementation of [LoginCallback] which does nothing.
     */
    private val loginRequest = SyncLoginRequest(object : SyncLoginRequest.LoginCallback {
        override fun onFailure() {
        }

        override fun onResult(success: Boolean, httpCode: Int) {
        }
    })

    /**
     * body.string() reads and closes the body, so it cannot be read again afterwards; a missing
     * body or non-JSON text is ignored.
     */
    fun dispatchResponse(key: String?, response: Response) {
        // Dispatch the result, if available
        response.body?.string()?.let {
            // Save the session data
            try {
                val json = JSONObject(it)
                val connection = ResponseConnection(response)
                loginRequest.saveSession(json, key, connection)
            } catch (ignored: JSONException) {
            }

        }
    }

    /**
     * Built from the response's request URL; connect and disconnect do nothing because the
     * response already exists.
     */
    private class ResponseConnection(private val response: Response) : HttpURLConnection(response.request.url.toUrl()) {

        override fun connect() {}

        override fun disconnect() {}

        override fun getHeaderField(name: String): String? {
            return response.header(name)
        }

        override fun usingProxy(): Boolean {
            return false
        }
    }
}
