/*
 * Shows bundled Terms of Service HTML in a web view with agree and disagree buttons, and opens any
 * other link in a browser custom tab. onCreate loads the use case and the more-info URI, builds
 * the custom tab intent and binds the tab service. onViewCreated finds the views, and
 * onActivityCreated then wires the web view client and loads the local page, so it depends on both
 * earlier steps. Agreeing records acceptance and then navigates or goes back; disagreeing records
 * refusal and closes the task's activities.
 */
package tos

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import androidx.browser.customtabs.CustomTabColorSchemeParams
import androidx.browser.customtabs.CustomTabsClient
import androidx.browser.customtabs.CustomTabsIntent
import androidx.browser.customtabs.CustomTabsServiceConnection
import androidx.core.content.ContextCompat
import androidx.core.net.toUri
import app.events.Nav
import app.screens2.BaseFragment
import com.pritelor.core.model.CoreModel
import com.selbero.azimov.Loader
import app.bus.EventBus
import com.selbero.azimov.R

/**
 * Fragment used for displaying a web view with the Terms of Service of an application.
 */
class TermsOfServiceFragment : BaseFragment() {

  private lateinit var tosUseCase: TermsOfServiceUseCase

  /**
   * Sent with the acceptance event; onCreate rejects a blank value.
   */
  private lateinit var tosUri: Uri

  private lateinit var webView: WebView

  private lateinit var btnAgree: Button

  private lateinit var btnDisagree: Button

  /**
   * Set by openCustomTab during onCreate and read by the web view client in onActivityCreated;
   * reading it before then throws.
   */
  private lateinit var customTabsIntent: CustomTabsIntent

  /**
   * Kept so that onDestroy can unbind the service connection it bound.
   */
  private var serviceConnection: CustomTabsServiceConnection? = null

  private fun acceptTerms() {
    tosUseCase.acceptTerms(tosUri)

    val redirect = statusHolder?.redirect?.toString()
    // A missing redirect and a blank one both leave the screen through back.
    if (redirect == null || redirect.isNullOrBlank()) {
      // No redirect target, so just leave this screen.
      activity?.onBackPressed()
    } else {
      // Once the app is initialized, navigation goes through the event bus; otherwise the main
      // activity is started with the redirect as its data, and nothing happens if the fragment has
      // no context.
      if (Loader.appInitialized) {
        EventBus.post(Nav(redirect.toUri()))
      } else {
        val ctx = context
        if (ctx != null) {
          val intent = Intent(ctx, Loader.getMainActivityClass())
          intent.data = redirect.toUri()
          ctx.startActivity(intent)
        }
      }
    }
  }

  private fun declineTerms() {
    tosUseCase.declineTerms()
    activity?.finishAffinity()
  }

  private fun openCustomTab(tosUri: Uri) {
    val col = ContextCompat.getColor(requireContext(), R.color.tos_custom_tab_color)
    customTabsIntent = CustomTabsIntent.Builder()
        .setDefaultColorSchemeParams(CustomTabColorSchemeParams.Builder()
            .setToolbarColor(col)
            .setSecondaryToolbarColor(col)
            .build())
        .setShowTitle(true)
        .setUrlBarHidingEnabled(true)
        .build()

    // Binds only to the Chrome package; once connected, the connection warms it up and hints the
    // terms URI.
    serviceConnection = CustomTabsConnection(tosUri)
    CustomTabsClient.bindCustomTabsService(
        requireContext(),
        "com.android.chrome",
        serviceConnection!!
    )
  }

  override fun handleBackPress(): Boolean {
    // While the terms are still required, back closes the whole task instead of skipping the
    // screen; returning false leaves the press unhandled here.
    return if (tosUseCase.shouldShowTerms()) {
      activity?.finishAffinity()
      true
    } else {
      false
    }
  }

  override fun getTitle(): CharSequence {
    val super_title = super.title
    // Falls back to the string resource title when the base title is null or empty.
    return if (super_title.isNullOrEmpty()) {
      appContext.getString(R.string.terms_of_service_title)
    } else {
      super_title
    }
  }

  override fun onActivityCreated(savedInstanceState: Bundle?) {
    super.onActivityCreated(savedInstanceState)
    val context = requireContext()
    webView.webViewClient = TermsOfServiceWebViewClient(context, customTabsIntent)
    webView.loadUrl(LOCAL_ASSET_PATH)
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    tosUseCase = CoreModel.getInstance().getFeature(TermsOfServiceRoute::class.java).createUseCase()
    tosUri = getString(R.string.terms_of_service_more_info_uri).toUri()
    // A blank resource value fails fast here, before any tab service is bound.
    if (tosUri.toString().isBlank()) {
      throw IllegalArgumentException(
          "No value found for 'terms_of_service_more_info_uri'")
    }
    openCustomTab(tosUri)
  }

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
    return inflater.inflate(R.layout.fragment_terms_of_service, container, false)
  }

  override fun onDestroy() {
    super.onDestroy()
    // Unbinds only when a connection was created and the fragment still has a context.
    serviceConnection?.let { connection -> context?.unbindService(connection) }
  }

  override fun shouldRegisterOnCreate(): Boolean {
    return false
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    webView = view.findViewById<WebView>(R.id.web_view)!!
    btnAgree = view.findViewById<Button>(R.id.btn_agree)!!
    btnDisagree = view.findViewById<Button>(R.id.btn_disagree)!!

    webView.setBackgroundColor(Color.TRANSPARENT)
    btnAgree.setOnClickListener { acceptTerms() }
    btnDisagree.setOnClickListener { declineTerms() }
  }

  companion object {
    private const val LOCAL_ASSET_PATH = "file:///android_asset/terms_of_service/index.html"
  }

  private class TermsOfServiceWebViewClient(
      private val context: Context,
      private val customTabsIntent: CustomTabsIntent
  ) : WebViewClient() {

    override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
      // Only the local terms page loads inside the web view; every other URL opens in a custom
      // tab, and returning true stops the web view from loading it.
      val shouldOverride = url != LOCAL_ASSET_PATH
      if (shouldOverride) {
        customTabsIntent.launchUrl(context, Uri.parse(url))
      }
      return shouldOverride
    }
  }

  /**
   * Custom tabs service connection that allows client to communicate with service.
   *
   * Warms up the browser and prepares the url once connected.
   */
  private class CustomTabsConnection(private val uri: Uri) : CustomTabsServiceConnection() {

    override fun onCustomTabsServiceConnected(name: ComponentName, client: CustomTabsClient) {
      client.warmup(0L)

      client.newSession(null)?.mayLaunchUrl(uri, null, null)
    }

    override fun onServiceDisconnected(name: ComponentName) {
      // no-op
    }
  }
}
