/*
 * A web dialog that copies the loading page's title into its title view. After the base onCreate
 * runs, it finds the title and web views by resource id. It then installs a WebChromeClient whose
 * title callback writes each non-empty title into the text view.
 */
package oauth

import android.app.Activity
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.TextView
import com.selbero.azimov.view.AzimovWebView
import app.res2.ResourceIds
import webdialog.WebDialogBase

open class OAuthWebDialog(activity: Activity, url: String, listener: WebDialogBase.Listener) : WebDialogBase(activity, url, listener) {
   private lateinit var webView: WebView

   override fun onCreate(bundle: Bundle?) {
      super.onCreate(bundle)
      val titleView = findViewById<View>(ResourceIds.titleView) as TextView
      webView = findViewById<View>(ResourceIds.webView) as AzimovWebView
      webView.setWebChromeClient( object : WebChromeClient() {

         // Override onReceivedTitle to get the page title as it is loading.
         override fun onReceivedTitle(view: WebView, title: String) {
            super.onReceivedTitle(view, title)
            // Empty titles are skipped, so the previous title stays shown.
            if (!TextUtils.isEmpty(title)) {
               titleView.setText(title)
            }
         }
      })
   }
}
