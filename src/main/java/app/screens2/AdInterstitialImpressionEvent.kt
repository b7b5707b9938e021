/*
 * Analytics event for an interstitial ad impression; it carries no properties.
 */
package app.screens2

import app.analytics2.Event

class AdInterstitialImpressionEvent : Event {
  override val name: String get() = "ad_interstitial_impression.v1"

  override val properties: Map<String, Any?> get() = emptyMap<String, Any>()
}
