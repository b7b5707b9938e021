package app.proxy

import app.util.AppLog
import okhttp3.Interceptor
import okhttp3.Protocol
import okhttp3.Response
import okhttp3.ResponseBody
import okhttp3.ResponseBody.Companion.toResponseBody
import org.json.JSONObject
import java.net.ConnectException
import java.net.HttpURLConnection
import java.net.SocketTimeoutException
import javax.net.ssl.SSLHandshakeException

/**
 * Handles network errors for the proxy API response by returning an error response with a
 * JSON body instead of throwing.
 */
internal class ProxyNetworkErrorInterceptor :
    Interceptor {
    /**
     * Stores an error message in a json object. This object will be used as the [ResponseBody]
     * for this [Response].
     */
    private fun getJsonObjectWithError(msg: String): JSONObject {
        return JSONObject().put("msg", msg)
    }

    /**
     * This method catches errors when connecting to the server for these responses
     * to be processed by the app. Connection errors give a 503 Http status, timeouts a 408
     * and any other error a 400, each with an error message for the user to work with.
     */
    override fun intercept(chain: Interceptor.Chain): Response {

        val builder = chain.request().newBuilder()

        try {
            // Any exception, including one thrown by a later interceptor, is turned into a
            // synthetic response rather than rethrown.
            return chain.proceed(builder.build())
        } catch (e: Exception) {
            AppLog.debug("ProxyNetworkErrorInterceptor", "A network error occurred. Message: ${e.message}")
            // The default is 400 for errors other than connect, TLS handshake or timeout.
            var errorCode = HttpURLConnection.HTTP_BAD_REQUEST
            var errorMessage = getJsonObjectWithError(AlertMessageNetworkError).toString()

            // Connection and TLS handshake failures map to 503 and keep the generic network
            // message.
            if (e is ConnectException || e is SSLHandshakeException) {
                errorCode = HttpURLConnection.HTTP_UNAVAILABLE
                errorMessage = getJsonObjectWithError(AlertMessageNetworkError).toString()
            } else if (e is SocketTimeoutException) {
                // Timeouts map to 408 with their own message.
                errorCode = HttpURLConnection.HTTP_CLIENT_TIMEOUT
                errorMessage = getJsonObjectWithError("Timeout occurred. Please try again later.").toString()
            }

            // The body and the status message both carry the JSON {"msg": ...}, so
            // ProxyErrorInterceptor can parse its msg field.
            return Response.Builder()
                .code(errorCode)
                .body(errorMessage.toResponseBody())
                .message(errorMessage)
                .protocol(Protocol.HTTP_2)
                .request(chain.request())
                .build()
        }
    }

    companion object {
        private const val AlertMessageNetworkError = "Unable to connect to server. Please try again later."
    }
}
