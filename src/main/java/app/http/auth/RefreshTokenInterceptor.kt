package app.http.auth

import app.account.getAccount
import app.sync.AttendeeApi
import app.sync.UserDataResponder
import com.pritelor.core.model.AppInfoProvider
import com.pritelor.core.user.UserManager
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.runBlocking
import okhttp3.Interceptor
import okhttp3.Protocol
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody
import okhttp3.internal.closeQuietly

class RefreshTokenInterceptor(
    private val userManager: UserManager,
    appInfoProvider: AppInfoProvider,
    private val accessTokenInterceptor: AccessTokenInterceptor,
    baseUrl: String? = null,
    saveProfileCompat: UserDataResponder = UserDataResponder(),
    private val autoLogin: suspend () -> Boolean = DEFAULT_AUTO_LOGIN
) :
    Interceptor {

    companion object {
        /**
         * Bridges the callback-based tryAutoLogin into a suspend call that resumes with its
         * boolean result.
         */
        val DEFAULT_AUTO_LOGIN: suspend () -> Boolean = {
            suspendCoroutine { cont ->
                AttendeeApi.getInstance().tryAutoLogin(BooleanResultCallback(cont), true)
            }
        }
    }
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        // The body is closed before any retry so the connection can go back to the pool.
        var response = chain.proceed(request)

        if (response.code == 401) {
            // Unauthorized; try logging in again
            response.closeQuietly() // Close the failed response to free up the connection
            // Locking on the companion object means only one refresh runs at a time across every
            // instance.
            synchronized(Companion) {
                // Without a session and account no login is tried; the request is resent with the
                // current token instead.
                if (userManager.session?.let { getAccount(it) } != null) {
                    // runBlocking holds this network thread, and the lock, until the auto-login
                    // finishes.
                    val refreshSuccess = runBlocking { autoLogin() }
                    // After a refresh the request is resent with the new token and the caller gets
                    // the real response.
                    if (refreshSuccess == true) {
                        // Resend the request with the refreshed token
                        return accessTokenInterceptor.intercept(chain)
                    } else {
                        // A failed refresh logs out and clears the session before reporting 401.
                        AttendeeApi.getInstance().logout()
                        userManager.clearSession()
                        // Return an unauthorized response if login fails
                        return Response.Builder()
                            .protocol(Protocol.HTTP_1_1)
                            .request(request)
                            .message("error: unauthorized")
                            .body(ByteArray(0).toResponseBody()) // Empty body
                            .code(401)
                            .build()
                    }
                }
            }

            // Resends the request with the token currently stored.
            response = accessTokenInterceptor.intercept(chain)
        }

        return response
    }
}
