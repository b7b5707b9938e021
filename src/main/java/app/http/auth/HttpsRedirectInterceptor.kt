package app.http.auth

import okhttp3.Interceptor
import okhttp3.Response

class HttpsRedirectInterceptor: Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        return chain.proceed(
            // Loopback (the backend stand-in) serves plain HTTP, as a device allows cleartext to it.
            if (request.url.scheme == "http" && request.url.host != "127.0.0.1") {
                request.newBuilder().url(
                    request.url.newBuilder().scheme("https").build()
                ).build()
            } else {
                request
            }
        )
    }
}
