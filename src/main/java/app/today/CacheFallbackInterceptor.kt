package app.today

import feature.today.ui.TodayConfig
import java.io.IOException
import okhttp3.CacheControl
import okhttp3.Response

/**
 * Requests with the configured refresh interval as max age and falls back to the cache
 * when the request fails without a network response.
 */
internal class CacheFallbackInterceptor(private val todayConfig: TodayConfig) : okhttp3.Interceptor {
    @Throws(IOException::class)
    override fun intercept(chain: okhttp3.Interceptor.Chain): Response {
        // accept cached responses up to the configured refresh interval
        val (maxAge, unit) = todayConfig.refreshInterval
        // Max age lets OkHttp serve a cached copy younger than the refresh interval without a
        // network call.
        var response: Response? = try { chain.proceed(
            chain.request().newBuilder()
                .cacheControl(
                    CacheControl.Builder()
                        .maxAge(maxAge, unit)
                        .build()
                )
                .build()
        ) } catch (e: IOException) { null }

        // Any response that reached the network, even an error status, is returned as is; only
        // failures without a network response fall through.
        if (response != null && (response.isSuccessful || response.networkResponse != null)) {
            return response
        }

        // force a cached response
        val cacheControl = CacheControl.Builder()
            .onlyIfCached()
            .build()

        // With onlyIfCached and nothing cached, OkHttp returns a 504 response rather than
        // throwing.
        response = chain.proceed(
            chain.request().newBuilder()
                .cacheControl(cacheControl)
                .build()
        )

        return response
    }
}
