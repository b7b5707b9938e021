package app.proxy

import config.FavoritesConfig
import okhttp3.Interceptor
import okhttp3.Response
import org.json.JSONException
import org.json.JSONObject
import java.io.IOException

/**
 * Handles errors for proxy API responses by throwing a [ProxyHttpErrorException] with the error
 * details from the response body.
 */
internal class ProxyErrorInterceptor(
    private val proxyConfig: FavoritesConfig = FavoritesConfig()
) : Interceptor {

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val response = chain.proceed(chain.request())
        if (!response.isSuccessful) {
            val requestUrl = response.request.url
            val writeMethod = response.request.method
            // peekBody leaves the original body readable for the response kept in the exception.
            val errorBody = response.peekBody(Long.MAX_VALUE).string()
            // A body that is not JSON is read as an empty object, so the defaults below apply.
            val json = try {
                JSONObject(errorBody)
            } catch (e: JSONException) {
                JSONObject()
            }
            val errorCode = json.optString("error_code").let {
                // "*" stands for any error code when the body has none.
                if (it.isBlank()) "*" else it
            }
            val errorMessage = json.optString("msg").let {
                if (it.isBlank()) {
                    // A missing or blank msg falls back to the configured default message.
                    proxyConfig.getDefaultErrorMessage()
                } else it
            }

            throw ProxyHttpErrorException(
                requestUrl = requestUrl,
                errorCode = errorCode,
                writeMethod = writeMethod,
                fallbackErrorMessage = errorMessage,
                response = response
            )
        }

        return response
    }
}
