package app.auth.network

import integration.linkedin.LinkedInPreferences
import integration.linkedin.LinkedInScopes
import integration.linkedin.LinkedInSessionManager
import java.net.HttpURLConnection
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

/**
 * Interceptor to retry requests to an API that returned 403,
 * if the current account's scope differs from the configured one.
 *
 * If there are validation failures or errors, the original response is returned.
 */
class UnauthorizedRetryInterceptor(
    private val config: LinkedInScopes,
    private val accountManager: LinkedInPreferences,
    private val loginManager: LinkedInSessionManager
) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val response = chain.proceed(request)

        return when (response.code) {
            // Only a 403 triggers a retry; a null retry result keeps the first response.
            HttpURLConnection.HTTP_FORBIDDEN -> {
                val firstResponse = response.newBuilder()
                    .body(response.peekBody(Long.MAX_VALUE))
                    .build()
                response.close()
                retryWithAccessToken(chain, request) ?: firstResponse
            }
            else -> response
        }
    }

    private fun retryWithAccessToken(chain: Interceptor.Chain, request: Request): Response? {
        // A missing stored scope counts as no difference, so no retry happens.
        val hasDiffScope = accountManager.scope?.let { it != config.scopes } ?: false
        if (!hasDiffScope) return null

        // Any failure while logging in or retrying falls back to the original response
        return try {
            // Blocks this network thread until login finishes.
            val loggedIn = loginManager.awaitLogin().blockingGet()
            if (loggedIn) {
                val bearerRequest = request.withBearerToken(
                    accountManager.getAccount()?.accessToken ?: ""
                )
                chain.proceed(bearerRequest)
            } else {
                null
            }
        } catch (e: Exception) {
            // Any exception, including one from the retried proceed, yields null so the 403
            // response is returned.
            null
        }
    }
}
