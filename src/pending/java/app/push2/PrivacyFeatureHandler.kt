package app.push2

import app.account.User
import app.analytics.AppEvent
import app.analytics.FeatureHandler
import app.analytics.ScreenView
import app.analytics.SessionEvent
import com.urbanairship.UAirship

/**
 * Only toggles one privacy manager feature; the other handler hooks do nothing.
 */
class PrivacyFeatureHandler : FeatureHandler{
    override fun enable() {
        // The feature change runs inside UAirship.N, in the same way as every other call on the
        // airship in these files.
        UAirship.N { airship -> enableFeatureSet(airship) }
    }

    override fun disable() {
        UAirship.N { airship -> disableFeatureSet(airship) }
    }

    private fun enableFeatureSet(airship: UAirship) {
        // Enables privacy manager feature 0x10
        airship.privacyManager.d(16)
    }

    private fun disableFeatureSet(airship: UAirship) {
        // Disables privacy manager feature 0x10
        airship.privacyManager.c(16)
    }

    override fun onUserChanged(newUser: User?) {
        
    }

    override fun onEvent(event: AppEvent) {
        
    }

    override fun onScreen(screen: ScreenView) {
        
    }

    override fun onSession(session: SessionEvent?) {
        
    }

    override fun reset() {
        
    }
}
