/*
 * Answers OkHttp authentication challenges by refreshing the stored credentials through the OAuth
 * service and retrying the request with the new access token. Each failing check (too many
 * retries, no stored account, an empty access or refresh token, or an OAuthException during the
 * refresh) clears the stored account and returns null, so OkHttp stops retrying. On success, the
 * new credentials are saved with an absolute expiry time before the retried request is returned.
 */
package app.auth.network

import com.github.scribejava.core.exceptions.OAuthException
import com.github.scribejava.core.oauth.OAuth20Service
import app.linkedin2.LinkedInCredentials
import integration.linkedin.LinkedInPreferences
import java.util.concurrent.TimeUnit
import okhttp3.Authenticator
import okhttp3.Request
import okhttp3.Response
import okhttp3.Route

/**
 * Authenticator to refresh access tokens with [OAuth20Service]
 */
class TokenRefreshAuthenticator internal constructor(
    private val oAuth20Service: OAuth20Service,
    private val accountManager: LinkedInPreferences,
    private val timeNow: () -> Long = System::currentTimeMillis
) : Authenticator {

    override fun authenticate(route: Route?, response: Response): Request? {
        // The count includes this response, so a chain with three earlier responses gives 4 and
        // the session is cleared.
        if (countPriorResponses(response) > 3) {
            clearSession()
            return null
        }

        val account = accountManager.getAccount() ?: run {
            clearSession()
            return null
        }

        if (account.accessToken.isNullOrEmpty()) {
            clearSession()
            return null
        }

        val refreshToken = account.getRefreshToken()
        if (refreshToken.isNullOrEmpty()) {
            clearSession()
            return null
        }

        val tokenResponse = try {
            oAuth20Service.refreshAccessToken(refreshToken)
        } catch (e: OAuthException) {
            null
        } ?: run {
            clearSession()
            return null
        }

        // Expiry is stored as absolute milliseconds: an expiresIn of 3600 becomes 3,600,000 ms,
        // added to timeNow().
        val ttl = TimeUnit.SECONDS.toMillis(tokenResponse.getExpiresIn().toLong())
        val newAccount = LinkedInCredentials(
            account.getUserId(),
            tokenResponse.getAccessToken(),
            tokenResponse.getRefreshToken(),
            ttl + timeNow()
        )
        accountManager.setAccount(newAccount)
        return response.request.withBearerToken(tokenResponse.getAccessToken())
    }

    private fun countPriorResponses(response: Response): Int {
        var result = 1
        var priorResponse = response.priorResponse
        while (priorResponse != null) {
            result += 1
            priorResponse = priorResponse.priorResponse
        }

        return result
    }

    private fun clearSession() {
        accountManager.setAccount(null)
    }
}
