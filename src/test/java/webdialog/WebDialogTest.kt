package webdialog

import android.app.Activity
import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.ProgressBar
import android.widget.TextView
import com.selbero.azimov.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@org.robolectric.annotation.Config(application = android.app.Application::class)
@RunWith(RobolectricTestRunner::class)
class WebDialogTest {

    private class Listener : WebDialog.WebDialogListener {
        var cancelled = 0
        val errors = mutableListOf<String>()
        override fun onCancel() {
            cancelled++
        }
        override fun shouldInterceptUrl(view: WebView, url: String) = url.startsWith("azimov://callback")
        override fun onError(view: WebView, errorCode: Int, description: String, failingUrl: String) {
            errors += failingUrl
        }
    }

    @Test
    fun showsThePageWithItsTitleAndHandsCallbacksToTheListener() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val listener = Listener()
        val dialog = WebDialog(activity, "https://example.org/sign-in", listener)
        dialog.show()

        val webView = dialog.requireViewById<WebView>(R.id.wv_web_view)
        val shadow = shadowOf(webView)
        assertEquals("https://example.org/sign-in", shadow.lastLoadedUrl)

        // The dialog shows the page's title, not its URL, in tv_url.
        shadow.webChromeClient.onReceivedTitle(webView, "Sign in")
        assertEquals("Sign in", dialog.requireViewById<TextView>(R.id.tv_url).text.toString())
        shadow.webViewClient.onPageFinished(webView, "https://example.org/sign-in")
        assertEquals(View.GONE, dialog.requireViewById<ProgressBar>(R.id.pb_loading).visibility)

        assertTrue(shadow.webViewClient.shouldOverrideUrlLoading(webView, "azimov://callback?code=1"))
        assertFalse(shadow.webViewClient.shouldOverrideUrlLoading(webView, "https://example.org/next"))

        dialog.cancel()
        // Dialog.cancel posts its cancel callback to the main looper, so the queue must run before
        // the count is read.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, listener.cancelled)
        assertFalse(dialog.isShowing)
    }
}
