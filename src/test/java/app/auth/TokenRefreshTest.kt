/*
 * Builds a ScribeJava OAuth 2 service whose token and authorize endpoints are on the local
 * backend, and signs in once to get a refresh token that the provider really issued. It stores an
 * account holding that refresh token with a stale access token. It then calls /v2/me through an
 * OkHttp client whose interceptor reads the account's access token and whose authenticator is
 * TokenRefreshAuthenticator. The assertions check that the call ends with 200 for the right id and
 * that both stored tokens were replaced.
 */
package app.auth

import app.auth.network.BearerTokenInterceptor
import app.auth.network.TokenRefreshAuthenticator
import app.linkedin2.LinkedInCredentials
import backend.Backend
import com.github.scribejava.core.builder.ServiceBuilder
import com.github.scribejava.core.builder.api.DefaultApi20
import com.selbero.azimov.model.GlobalPreferences
import integration.linkedin.LinkedInPreferences
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import start.StartController

/**
 * A call answered 401 (its access token is stale) is retried once TokenRefreshAuthenticator has
 * traded the stored refresh token at the sign-in provider's stand-in for a new access token, which
 * it stores.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = StartController::class)
class TokenRefreshTest {
    private val backend = Backend.start()

    @After
    fun stop() = backend.stop()

    @Test
    fun aStaleTokenIsRefreshedOn401() {
        val service = ServiceBuilder("azimov").callback("${backend.url()}/app/callback").build(object : DefaultApi20() {
            override fun getAccessTokenEndpoint() = "${backend.url()}/oauth/token"
            override fun getAuthorizationBaseUrl() = "${backend.url()}/oauth/authorize"
        })
        // Signing in at the provider's page gives a code for the app's callback.
        val plain = OkHttpClient.Builder().followRedirects(false).build()
        // Redirects are off so that the provider's redirect stays as the response, and its
        // Location header carries the code that extractAuthorization reads for the callback.
        val page = plain.newCall(Request.Builder().url(service.authorizationUrl + "&login=ada@example.org&password=azimov-2026").build()).execute()
        val code = service.extractAuthorization(page.header("Location")).code
        val signedIn = service.getAccessToken(code)

        val account = LinkedInPreferences { GlobalPreferences.getInstance() }
        // Only the refresh token here comes from the sign-in; the access token is one the provider
        // never gave out, so the first call to /v2/me must go through the authenticator.
        account.setAccount(LinkedInCredentials("li-7001", "stale-token", signedIn.refreshToken, 0))
        val client = OkHttpClient.Builder()
            .authenticator(TokenRefreshAuthenticator(service, account))
            .addInterceptor(BearerTokenInterceptor { account.getAccount()?.accessToken })
            .build()
        val me = client.newCall(Request.Builder().url("${backend.url()}/v2/me").build()).execute()

        assertEquals(200, me.code)
        assertEquals("li-7001", com.google.gson.JsonParser.parseString(me.body!!.string()).asJsonObject["id"].asString)
        assertNotEquals("stale-token", account.getAccount()!!.accessToken)
        // The refresh token also differs from the first one, so the refresh rotated it and the new
        // pair was stored, not just the access token.
        assertNotEquals(signedIn.refreshToken, account.getAccount()!!.refreshToken)
    }
}
