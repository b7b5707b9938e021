package app.screens2

import app.analytics2.Event

/**
 * Carries no properties; the returned map is always empty.
 */
class AdInterstitialImpressionEvent : Event {
  override fun getName(): String = "ad_interstitial_impression.v1"

  override fun getProperties(): Map<String, *> = emptyMap<String, Any>()
}
