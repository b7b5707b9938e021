package app.okta

import android.webkit.WebView
import com.github.scribejava.core.oauth.OAuth20Service
import webdialog.WebDialog
import webdialog.WebDialogBase

/**
 * The listener of the Okta sign-in's web page: the provider's redirect to the callback url closes
 * the page and goes to the sign-in ([OktaAttendeeApi.handleRedirect]); a cancelled page, or one
 * that fails to load, ends the sign-in unsigned.
 */
open class OAuthWebViewClient(
    private val service: OAuth20Service,
    private val api: OktaAttendeeApi,
    private val request: OktaRequest
) : WebDialog.WebDialogListener, WebDialogBase.AuthCallback {

    override fun onCancel() = api.finishAuth(false)

    override fun onError(view: WebView, errorCode: Int, description: String, failingUrl: String) = api.finishAuth(false)

    override fun shouldInterceptUrl(view: WebView, url: String): Boolean {
        if (!url.startsWith(service.callback)) {
            return false
        }
        api.webDialogRef.get()?.dismiss()
        api.handleRedirect(request, service, url)
        return true
    }
}
