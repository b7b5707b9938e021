/*
 * Shows a URL in a dialog's WebView with a text line and a loading spinner, and lets a listener
 * intercept URLs and receive main-frame load errors. WebDialogClient drives the spinner and text
 * from page start and finish events. A chrome client replaces the text with the page title when
 * one arrives. The dismissed flag is set on the first dismiss, and the client checks it before it
 * touches any views.
 */
package webdialog

import android.app.Activity
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar
import android.widget.TextView
import webdialog.WebDialogBase
import integration.linkedin.R

open class WebDialog(
    activity: Activity,
    url: String,
    private val listener: WebDialogListener
) : WebDialogBase(activity, url, listener) {

    private lateinit var webView: WebView
    private lateinit var tvUrl: TextView
    private lateinit var progressbar: ProgressBar
    /**
     * WebDialogClient reads this so page callbacks after dismissal leave the views alone, and
     * dismiss uses it to call super.dismiss only once.
     */
    private var dismissed: Boolean = false
    private val initialUrl = url

    override fun dismiss() {
        if (!dismissed) {
            dismissed = true
            super.dismiss()
        }
    }

    fun hideProgressBar() {
        progressbar.visibility = View.GONE
    }

    fun setUrlText(text: String) {
        tvUrl.text = text
    }

    fun showProgressBar() {
        progressbar.visibility = View.VISIBLE
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Views are looked up after super.onCreate. requireViewById throws if an id is absent, so
        // the lateinit fields must not be used before this runs.
        tvUrl = requireViewById(R.id.tv_url)
        progressbar = requireViewById(R.id.pb_loading)
        webView = requireViewById(R.id.wv_web_view)
        webView.settings.builtInZoomControls = false
        webView.webViewClient = WebDialogClient(this, this.listener)
        webView.webChromeClient = object : WebChromeClient() {
            override fun onReceivedTitle(view: WebView, title: String) {
                super.onReceivedTitle(view, title)
                if (title.isNotEmpty()) {
                    tvUrl.text = title
                }
            }
        }
        // A fresh WebView has no originalUrl, so the URL given to the constructor is loaded.
        webView.loadUrl(webView.originalUrl ?: initialUrl)
    }

    private class WebDialogClient(
        private val dialog: WebDialog,
        private val listener: WebDialogListener
    ) : WebViewClient() {

        override fun onPageFinished(view: WebView, url: String) {
            super.onPageFinished(view, url)
            if (!dialog.dismissed) {
                dialog.hideProgressBar()
                // A page without a title sets the text to an empty string.
                dialog.setUrlText(view.title ?: "")
            }
        }

        override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
            // An intercepted URL stops loading and returns before super runs and before the
            // spinner is shown.
            if (listener.shouldInterceptUrl(view, url)) {
                view.stopLoading()
                return
            }
            if (!dialog.dismissed) {
                dialog.showProgressBar()
                // Only the host part of the URL becomes the title, and a URL without a host gives
                // a null title.
                dialog.setTitle(Uri.parse(url).host)
            }
            super.onPageStarted(view, url, favicon)
        }

        override fun onReceivedError(
            view: WebView,
            request: WebResourceRequest,
            error: WebResourceError
        ) {
            super.onReceivedError(view, request, error)
            listener.onResourceError(view, request, error)
        }

        @Suppress("OverridingDeprecatedMember")
        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            // Returning true tells the WebView not to load the URL itself.
            return listener.shouldInterceptUrl(view, url)
        }
    }

    interface WebDialogListener : WebDialogBase.Listener {

        fun onResourceError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
            // Subresource failures are ignored, and only main-frame errors reach onError.
            if (request.isForMainFrame) {
                onError(
                    view,
                    error.errorCode,
                    error.description.toString(),
                    request.url.toString()
                )
            }

        }

        /**
         * By default no URL or HTML is handled here.
         */
        override fun handleUrl(view: WebView, url: String): Boolean {
            return false
        }

        override fun handleHtml(html: String): Boolean {
            return false
        }

    }

}
