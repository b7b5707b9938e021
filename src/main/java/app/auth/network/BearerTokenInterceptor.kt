package app.auth.network

import okhttp3.Interceptor
import okhttp3.Response

/**
 * OkHttp interceptor that adds an `Authorization: Bearer <token>` header
 */
class BearerTokenInterceptor(
    private val accessTokenProvider: () -> String?
) : Interceptor {

    /**
     * A null token still sets the header, sending "Bearer " with an empty value.
     */
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request().withBearerToken(
            accessTokenProvider() ?: ""
        )

        return chain.proceed(request)
    }
}
