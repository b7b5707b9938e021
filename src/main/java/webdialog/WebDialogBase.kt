package webdialog

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.webkit.WebView
import com.selbero.azimov.R

/**
 * A dialog that shows one web page ([url]): its title line, a progress bar and the web view
 * (layout web_dialog). Cancelling it tells the [Listener].
 */
open class WebDialogBase(activity: Activity, val url: String, private val listener: Listener) : Dialog(activity) {

    interface Listener {
        fun onCancel()

        /** True when the listener takes [url] over, so the dialog stops loading it. */
        fun shouldInterceptUrl(view: WebView, url: String): Boolean

        fun onError(view: WebView, errorCode: Int, description: String, failingUrl: String)

        fun handleUrl(view: WebView, url: String): Boolean

        fun handleHtml(html: String): Boolean
    }

    /** A listener that completes a sign-in from the page it intercepts. */
    interface AuthCallback : Listener

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.web_dialog)
        setOnCancelListener { listener.onCancel() }
    }
}
