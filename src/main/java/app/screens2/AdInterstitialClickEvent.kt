/*
 * Analytics event for an interstitial ad click, reporting the clicked url, which may be null.
 */
package app.screens2

import app.analytics2.Event

class AdInterstitialClickEvent(private val url: String?) : Event {
  override val name: String get() = "ad_interstitial_click.v1"

  override val properties: Map<String, Any?> get() = mapOf("url" to url)
}
