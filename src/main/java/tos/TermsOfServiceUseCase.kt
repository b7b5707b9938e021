package tos

import android.net.Uri
import app.analytics2.Event
import app.ui.details.PreferenceStore
import com.selbero.azimov.model.GlobalPreferences
import app.analytics.AnalyticsComponent

/**
 * Interactor responsible for maintaining Terms of Service state.
 */
open class TermsOfServiceUseCase(
    private val analyticsComponent: AnalyticsComponent,
    private val config: TermsOfServiceConfig = TermsOfServiceConfig(),
    private val preference: PreferenceStore = GlobalPreferences.getInstance()
) {
  /**
   * Marks the terms as accepted in storage.
   */
  open fun acceptTerms(tosUri: Uri) {
    preference.putBoolean(PREF_TERMS_OF_SERVICE_ACCEPTED, true)

    // Only acceptance is tracked; declining writes storage without an event.
    analyticsComponent.analyticsTrackUseCase.trackEvent(TermsOfServiceUseCase.TosAcceptedEvent(tosUri))
  }

  /**
   * Marks the terms as declined in storage.
   */
  open fun declineTerms() {
    // Storing false leaves shouldShowTerms true, so the terms show again next time.
    preference.putBoolean(PREF_TERMS_OF_SERVICE_ACCEPTED, false)
  }

  /**
   * Returns `true` if:
   * 1. The user has yet to accept Terms of Service.
   * 2. The Terms of Service screen is enabled.
   */
  open fun shouldShowTerms(): Boolean {
    // When the screen is disabled this is false no matter what is stored; a missing key counts as
    // not accepted.
    return config.isTermsOfServiceEnabled() &&
        !preference.getBoolean(PREF_TERMS_OF_SERVICE_ACCEPTED, false)
  }

  private class TosAcceptedEvent(private val tosUrl: Uri) : Event {
    /**
     * The event name carries a version suffix, so changing properties may need a new name.
     */
    override val name = "tos_accepted.v1"
    override val properties = mapOf("tosUrl" to tosUrl)
  }

  companion object {
    // The SharedPreferences key for tracking the user's Terms of Service acceptance.
    internal const val PREF_TERMS_OF_SERVICE_ACCEPTED = "com.pritelor.screen.tos.PREF_TERMS_OF_SERVICE_ACCEPTED"
  }
}
