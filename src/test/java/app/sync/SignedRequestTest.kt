package app.sync

import app.account.AccountTokens
import app.api.ApiEndpoint
import app.http.auth.HttpClients
import com.pritelor.core.model.AppInfoProvider
import com.pritelor.core.model.CoreModel
import com.pritelor.core.user.UserManager
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import org.json.JSONObject
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import start.AppStart
import start.await
import start.StartController

/**
 * In the started app, signed in: an API request (AuthApiRequest) carries the signature of the API
 * key the sign-in handed over, which the backend stand-in checks; when the stand-in answers 401 (the
 * server has dropped the access token) the app's RefreshTokenInterceptor signs in again with the
 * refresh token, and the next request goes through with the new token.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = StartController::class)
class SignedRequestTest {

    /** The signed-in attendee's notes, read with the app's signed request; null on failure. */
    private fun readNotes(): JSONObject? = await { done ->
        val request = AuthApiRequest.create(ApiEndpoint.note_sync).get()
        assertNotNull("signed: " + request.getUri(), request.getUri().getQueryParameter("auth"))
        request.withObjectHandler { success, _, result -> done(if (success) result else null) }.enqueue()
    }

    @Test
    fun aSignedRequestIsAcceptedAndA401RefreshesTheToken() {
        AppStart.launch()
        assertTrue(AppStart.signIn("ada@example.org", "azimov-2026"))
        assertTrue(readNotes().toString(), readNotes()?.has("notes") == true)

        // The server drops the access token (as when it expires there).
        val users = CoreModel.getInstance().getComponent(UserManager::class.java)
        val stale = AccountTokens.tokenFor(users)!!.token
        OkHttpClient().newCall(Request.Builder().url(ApiEndpoint.logout.url).header("Authorization", "Bearer $stale").build()).execute().close()
        readNotes() // answered 401: the interceptor signs in again with the refresh token
        assertNotEquals(stale, AccountTokens.tokenFor(users)!!.token)
        assertTrue(readNotes()?.has("notes") == true)

        // A request whose token is in its header alone (as the surveys' client sends it) is resent
        // with the new token after the sign-in, and its caller gets the real answer.
        val client = HttpClients.ClientBuilder().withAccessToken(users)
            .withRefreshToken(users, CoreModel.getInstance().getComponent(AppInfoProvider::class.java)).build()
        OkHttpClient().newCall(Request.Builder().url(ApiEndpoint.logout.url).header("Authorization", "Bearer ${AccountTokens.tokenFor(users)!!.token}").build()).execute().close()
        val body = await<String> { done ->
            client.newCall(Request.Builder().url(ApiEndpoint.note_sync.url).build()).enqueue(object : Callback {
                override fun onFailure(call: Call, e: IOException) = done(e.toString())
                override fun onResponse(call: Call, response: Response) = done(response.use { it.body!!.string() })
            })
        }
        assertTrue(body, body.orEmpty().contains("\"notes\""))
    }
}
