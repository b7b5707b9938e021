/*
 * Adds the app's standard headers to outgoing requests, either for every host or only for the
 * app's own domains when the flag is set.
 */
package app.http.auth

import app.network.pinning.AppHeadersProvider
import com.pritelor.core.model.AppInfoProvider
import okhttp3.Interceptor
import okhttp3.Response

class ApiHeaderInterceptor(
        appInfoProvider: AppInfoProvider,
        private val onlyEventbaseHosts: Boolean
) : Interceptor {
    private val headers = AppHeadersProvider(appInfoProvider)

    override fun intercept(chain: Interceptor.Chain): okhttp3.Response {
        val host = chain.request().url.host
        // With the flag off every host gets the headers; with it on, any host whose name contains
        // either substring matches, including subdomains.
        if (!onlyEventbaseHosts || host.contains("pritelor.com") || host.contains("evba.ca")) {
            val request = chain.request()
                    .newBuilder().apply {
                        // Each pair is set with header(), replacing any same-named header already
                        // on the request.
                        headers.headers().forEach { (name, value) ->
                            header(name, value)
                        }
                    }
                    .build()
            return chain.proceed(request)
        } else {
            return chain.proceed(chain.request())
        }
    }
}
