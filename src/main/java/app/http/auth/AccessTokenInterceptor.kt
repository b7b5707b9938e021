/*
 * Adds a bearer Authorization header to each outgoing request, using the user manager's auth
 * token.
 */
package app.http.auth

import app.account.getAuthToken
import com.pritelor.core.user.UserManager
import okhttp3.Interceptor
import okhttp3.Response

class AccessTokenInterceptor(private val userManager: UserManager) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val token = getAuthToken(userManager)?.token
        val request = chain.request().newBuilder().apply {
            // header() replaces any Authorization value the request already carries rather than
            // adding a second one.
            header("Authorization", "Bearer $token")
        }.build()
        return chain.proceed(request)
    }
}
