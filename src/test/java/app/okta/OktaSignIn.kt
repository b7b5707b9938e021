package app.okta

import android.content.Context
import android.view.View
import android.webkit.WebView
import app.res2.ClassNameHelper
import app.sync.AttendeeApi
import com.google.android.material.textfield.TextInputLayout
import com.selbero.azimov.Controller
import com.selbero.azimov.R
import okhttp3.OkHttpClient
import okhttp3.Request
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import start.AppStart

/**
 * What the Okta and proxy sign-in tests do as a user does it, on the started program: with the
 * event's auth source "okta", the Attendees screen's Login opens the provider's page (the OAuth
 * stand-in); Ada signs in there with [password], and the provider's answer goes back to the page.
 * With "proxy", it opens the login dialog, where Ada gives her e-mail and [password].
 */
internal object OktaSignIn {

    fun login(password: String): AppStart {
        val app = tapLogin("okta")
        val webView = ShadowDialog.getLatestDialog().findViewById<WebView>(R.id.wv_web_view)
        val page = shadowOf(webView).lastLoadedUrl + "&login=ada@example.org&password=$password"
        val back = OkHttpClient.Builder().followRedirects(false).build()
            .newCall(Request.Builder().url(page).build()).execute().header("Location")!!
        shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, back)
        return app
    }

    fun proxyLogin(password: String): AppStart {
        val app = tapLogin("proxy")
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<TextInputLayout>(R.id.username_input_layout).editText!!.setText("ada@example.org")
        dialog.findViewById<TextInputLayout>(R.id.password_input_layout).editText!!.setText(password)
        dialog.findViewById<View>(R.id.login_button).performClick()
        return app
    }

    private fun tapLogin(authSource: String): AppStart {
        val app = AppStart.launch()
        Controller.getAppContext().getSharedPreferences("prefsCache", Context.MODE_PRIVATE).edit()
            .putString(ClassNameHelper.cacheKey("auth_source"), authSource).commit()
        AttendeeApi.clearCache()
        return app.tap("Drawer open").tap("Attendees").tap("Login")
    }

    fun signedIn(app: AppStart) = AppStart.waitFor {
        AttendeeApi.getInstance().hasSyncToken() && "Button \"Login\"" !in app.screen().joinToString()
    }
}
