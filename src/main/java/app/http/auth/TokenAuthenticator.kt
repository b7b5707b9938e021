/*
 * Answers OkHttp authentication challenges by turning the failed request into a POST that carries
 * the stored token and refresh token as JSON. It returns null, ending OkHttp's retries, after too
 * many attempts or when the tokens are missing.
 */
package app.http.auth

import app.account.getAuthToken
import com.pritelor.core.user.AuthToken
import com.pritelor.core.user.UserManager
import com.google.gson.JsonObject
import okhttp3.Authenticator
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import okhttp3.Route

internal class TokenAuthenticator(private val userManager: UserManager):
        Authenticator {
    private fun buildRefreshBody(authToken: AuthToken): RequestBody {
        val json = JsonObject()
        json.addProperty("token", authToken.token)
        json.addProperty("refresh", authToken.refreshToken)
        return json.toString().toRequestBody(HttpClients.JSON_MEDIA_TYPE)
    }

    private fun countPriorResponses(response: Response): Int {
        // Starts at 1 for the current response, so a first challenge gives 1, and each earlier
        // response in the chain adds one.
        var count = 1
        var priorResponse = response.priorResponse
        while (priorResponse != null) {
            count++
            priorResponse = priorResponse.priorResponse
        }
        return count
    }

    override fun authenticate(route: Route?, response: Response): Request? {
        val count = countPriorResponses(response)
        // Example: a first 401 gives count 1 and proceeds, a 401 after one retry gives count 2 and
        // stops, and any response with two prior responses stops.
        if (count >= 3 || (count > 1 && response.code == 401)) {
            // Too many retries
            return null
        }

        val authToken = getAuthToken(userManager) ?: return null
        if (authToken.token != null && authToken.refreshToken != null) {
            return response.request
                    .newBuilder()
                    .post(buildRefreshBody(authToken))
                    .build()
        } else {
            // Missing tokens
            return null
        }
    }
}
