package app.auth

import android.os.Looper
import android.webkit.WebView
import androidx.appcompat.app.AppCompatActivity
import app.linkedin2.LinkedInProfileRepository
import app.linkedin2.ProfileProvider
import backend.Backend
import com.github.scribejava.core.builder.ServiceBuilder
import com.github.scribejava.core.builder.api.DefaultApi20
import com.github.scribejava.core.oauth.OAuth20Service
import com.pritelor.core.model.CoreModel
import com.selbero.azimov.Controller
import com.selbero.azimov.R
import integration.linkedin.LinkedInModule
import linkedin.login.LinkedInLoginController
import linkedin.login.LoginResult
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import start.AppStart
import start.StartController

/**
 * Signing in with LinkedIn through the app's login controller, its web dialog and its profile
 * repository, with LinkedIn's OAuth and member API on the sign-in stand-in, up to the app holding
 * the member's access token.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = StartController::class)
class LinkedInSignInTest {
    private val backend = Backend.start()

    @After
    fun stop() = backend.stop()

    /** The app's LinkedIn module with LinkedIn's addresses pointing at the stand-in. */
    private inner class StandInLinkedIn : LinkedInModule(Controller.getAppContext(), CoreModel.getInstance()) {
        override fun createOAuthService(): OAuth20Service = ServiceBuilder(createOAuthSettings().getApiKey())
            .callback("${backend.url()}/app/linkedin").defaultScope(createOAuthSettings().getScopes())
            .build(object : DefaultApi20() {
                override fun getAccessTokenEndpoint() = "${backend.url()}/oauth/token"
                override fun getAuthorizationBaseUrl() = "${backend.url()}/oauth/authorize"
            })

        override val apiService: ProfileProvider by lazy {
            LinkedInProfileRepository(createScopes(), createOAuthService(), getAccountManager(), createPreferences(), baseUrl = backend.url() + "/")
        }
    }

    @Test
    fun signsInWithLinkedIn() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val module = StandInLinkedIn()
        var result: LoginResult? = null
        LinkedInLoginController(module).login(activity) { result = it }
        shadowOf(Looper.getMainLooper()).idle()
        val webView = ShadowDialog.getLatestDialog().findViewById<WebView>(R.id.wv_web_view)

        // The member signs in on the page the dialog shows; the provider sends the browser back.
        val page = shadowOf(webView).lastLoadedUrl + "&login=ada@example.org&password=azimov-2026"
        val back = OkHttpClient.Builder().followRedirects(false).build()
            .newCall(Request.Builder().url(page).build()).execute().header("Location")!!
        assertTrue(shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, back))

        AppStart.waitFor { result != null }
        val success = result as LoginResult.Success
        assertEquals("ada@example.org", success.person.emailAddress)
        val account = module.createPreferences().getAccount()!!
        assertEquals("li-7001", account.userId)
        assertEquals(success.account.accessToken, account.accessToken)

        // A later page load and then the same callback redirect again are not taken over twice
        assertFalse(shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, page))
        assertFalse(shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, back))
    }
}
