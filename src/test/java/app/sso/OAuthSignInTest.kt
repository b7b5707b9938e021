package app.sso

import android.content.Context
import android.net.Uri
import android.webkit.WebView
import app.oauth.IdTokenResponseHandler
import app.res2.ClassNameHelper
import app.sync.AttendeeApi
import app.sync.SyncPrefs
import com.selbero.azimov.Controller
import com.selbero.azimov.R
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import start.AppStart
import start.StartController

/**
 * From the start, with the event signing in through its OAuth provider (auth source "custom", the
 * provider on the sign-in stand-in): the Attendees screen's Login opens the provider's page, and
 * the attendee who signs in there is signed in to the event.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = StartController::class)
class OAuthSignInTest {

    @Test
    fun signsInThroughTheOAuthProvider() {
        val app = AppStart.launch()
        Controller.getAppContext().getSharedPreferences("prefsCache", Context.MODE_PRIVATE).edit()
            .putString(ClassNameHelper.cacheKey("auth_source"), "custom").commit()
        AttendeeApi.clearCache()
        app.tap("Drawer open").tap("Attendees").tap("Login")
        assertTrue(AttendeeApi.getInstance() is IdTokenResponseHandler)

        // The attendee signs in on the provider's page; the provider sends the browser back to the app.
        val webView = ShadowDialog.getLatestDialog().findViewById<WebView>(R.id.wv_web_view)
        val page = shadowOf(webView).lastLoadedUrl + "&login=ada@example.org&password=azimov-2026"
        val back = OkHttpClient.Builder().followRedirects(false).build()
            .newCall(Request.Builder().url(page).build()).execute().header("Location")!!
        assertTrue(shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, back))

        // Signed in to the event with the proxy's SSO id for the provider's attendee: the screen no longer asks to log in.
        assertTrue(AppStart.waitFor { AttendeeApi.getInstance().hasSyncToken() && "Button \"Login\"" !in app.screen().joinToString() })
        assertEquals("ada@example.org", SyncPrefs.getPref("external_user_id", ""))

        // A web link's access-token placeholder carries the provider's token, not the user id.
        val token: String = SyncPrefs.getPref("external_token", "")
        assertTrue(token, token.isNotEmpty() && token != "ada@example.org")
        app.tap("/web?url=" + Uri.encode("https://example.org/guide?token={:auth.custom.access_token:}") + "&title=Event guide")
        AppStart.waitFor { app.screen().any { it.trim() == "AppCompatTextView \"Event guide\"" } }
        assertEquals("https://example.org/guide?token=$token", shadowOf(app.current().findViewById<WebView>(R.id.webView)).lastLoadedUrl)
    }
}
