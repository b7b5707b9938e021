package app.push2

import app.account.User
import analytics.AnalyticsListener as FeatureHandler
import app.tracking.ScreenViewEvent as ScreenView
import app.tracking.TrackEvent as AppEvent
import app.tracking.TrackedEvent as SessionEvent
import com.urbanairship.UAirship

/**
 * Only toggles one privacy manager feature; the other handler hooks do nothing.
 */
class PrivacyFeatureHandler : FeatureHandler{
    override fun onStart() {
        // The feature change runs inside UAirship.shared, in the same way as every other call on the
        // airship in these files.
        UAirship.shared { airship -> enableFeatureSet(airship) }
    }

    override fun onStop() {
        UAirship.shared { airship -> disableFeatureSet(airship) }
    }

    private fun enableFeatureSet(airship: UAirship) {
        // Enables privacy manager feature 0x10
        airship.privacyManager.enable(16)
    }

    private fun disableFeatureSet(airship: UAirship) {
        // Disables privacy manager feature 0x10
        airship.privacyManager.disable(16)
    }

    override fun onUser(newUser: User?) {
        
    }

    override fun onEvent(event: AppEvent) {
        
    }

    override fun onScreen(screen: ScreenView) {
        
    }

    override fun onPurchase(session: SessionEvent?) {
        
    }

    override fun reset() {
        
    }
}
