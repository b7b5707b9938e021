package app.screens2

import app.analytics2.Event

/**
 * url may be null, and the map then holds null under url.
 */
class AdInterstitialClickEvent(private val url: String?) : Event {
  override fun getName(): String = "ad_interstitial_click.v1"

  override fun getProperties(): Map<String, *> = mapOf("url" to url)
}
