package app.okta

import android.content.Context
import android.webkit.WebView
import app.res2.ClassNameHelper
import app.sync.AttendeeApi
import com.selbero.azimov.Controller
import com.selbero.azimov.R
import okhttp3.OkHttpClient
import okhttp3.Request
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import start.AppStart

/**
 * What the Okta tests do as a user does it, on the started program: with the event's auth source
 * "okta", the Attendees screen's Login opens the provider's page (the OAuth stand-in); Ada signs in
 * there with [password], and the provider's answer goes back to the page.
 */
internal object OktaSignIn {

    fun login(password: String): AppStart {
        val app = AppStart.launch()
        Controller.getAppContext().getSharedPreferences("prefsCache", Context.MODE_PRIVATE).edit()
            .putString(ClassNameHelper.cacheKey("auth_source"), "okta").commit()
        AttendeeApi.clearCache()
        app.tap("Drawer open").tap("Attendees").tap("Login")

        val webView = ShadowDialog.getLatestDialog().findViewById<WebView>(R.id.wv_web_view)
        val page = shadowOf(webView).lastLoadedUrl + "&login=ada@example.org&password=$password"
        val back = OkHttpClient.Builder().followRedirects(false).build()
            .newCall(Request.Builder().url(page).build()).execute().header("Location")!!
        shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, back)
        return app
    }

    fun signedIn(app: AppStart) = AppStart.waitFor {
        AttendeeApi.getInstance().hasSyncToken() && "Button \"Login\"" !in app.screen().joinToString()
    }
}
