package app.sync

import app.account.AccountTokens
import app.api.ApiEndpoint
import com.pritelor.core.model.CoreModel
import com.pritelor.core.user.UserManager
import okhttp3.OkHttpClient
import okhttp3.Request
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
    }
}
