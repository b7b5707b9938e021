package app.http.auth

import okhttp3.Interceptor
import okhttp3.Response

class HttpsRedirectInterceptor: Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        return chain.proceed(
            if (request.url.scheme == "http") {
                request.newBuilder().url(
                    request.url.newBuilder().scheme("https").build()
                ).build()
            } else {
                request
            }
        )
    }
}
