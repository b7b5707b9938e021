package app.push2

import consent.BaseConsent
import app.eventbus.EventBus
import app.events.RegistrationFailure
import app.push.PushConfig
import app.res2.R
import app.util.AppLog
import com.urbanairship.UAirship
import com.urbanairship.location.AirshipLocationManager
import com.urbanairship.location.b_2
import com.urbanairship.messagecenter.g_2
import com.selbero.azimov.Controller
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

open class UrbanAirshipPushService(
    config: PushConfig,
    private val coroutineScope: CoroutineScope = CoroutineScope(Dispatchers.Default + SupervisorJob())
) : BaseConsent(config) {

    override fun start() {
        UAirship.N { airship -> initializeUAirship(airship) }
    }

    override fun setEnabled(isEnabled: Boolean) {
        UAirship.N { airship -> applyLocationSettings(isEnabled, airship) }
    }

    override val isOptedIn
        get() = super.isOptedIn && isActive()

    override fun setOptedIn(isOptedIn: Boolean) {
        super.setOptedIn(isOptedIn)
        // The base consent is always stored, but the Airship privacy features are left alone while
        // the service is disabled.
        if (!config.enabled) return
        UAirship.N { airship -> applyPrivacyOptIn(isOptedIn, airship) }
    }

    override val isAvailable: Boolean
        get() = isActive() && AirshipLocationManager.shared().isLocationUpdatesEnabled

    /**
     * The channel id is read only while active; otherwise there is no key.
     */
    override val key: String?
        get() = if (isActive()) {
            UAirship.L().channel.x()
        } else {
            null
        }

    override val label: String
        get() = "ua_id"

    open fun isActive(): Boolean = config.enabled && UAirship.G()

    private fun initializeUAirship(airship: UAirship) {
        coroutineScope.launch {
            // All features are set first, then feature 0x04 and feature 1 are adjusted to match
            // consent.
            airship.privacyManager.j(255)
            // Feature 0x04 follows the base opt-in state
            if (super@UrbanAirshipPushService.isOptedIn) {
                airship.privacyManager.d(4)
            } else {
                airship.privacyManager.c(4)
            }
            airship.A().O(super@UrbanAirshipPushService.isOptedIn)
            airship.privacyManager.c(1)
            val appName = Controller.getContext().getString(R.string.app_name)
            AppLog.info("UrbanAirshipPushService", "$appName UrbanAirship - Channel Id: ${airship.channel.x()}")
            // Posts a RegistrationFailure event through the callback registered here.
            g_2.k().g().c { EventBus.post(RegistrationFailure()) }
        }
    }

    private fun applyPrivacyOptIn(isOptedIn: Boolean, airship: UAirship) {
        if (isOptedIn) {
            airship.privacyManager.d(4)
        } else {
            airship.privacyManager.c(4)
        }
        airship.A().O(isOptedIn)
    }


    private fun applyLocationSettings(isEnabled: Boolean, airship: UAirship) {
        if (config.locationEnabled && isEnabled) {
            // Unknown or missing accuracy values fall back to priority 2.
            val priority = when (config.locationAccuracy) {
                "high" -> 1
                "low" -> 3
                "minimal" -> 4
                else -> 2
            }

            val requestOptions = b_2.Builder()
                .g(priority)
                .e(config.distanceFilter)
                .f(config.locationInterval, TimeUnit.SECONDS)
                .build()

            AirshipLocationManager.shared().setLocationRequestOptions(requestOptions)
            AirshipLocationManager.shared().setLocationUpdatesEnabled(true)
        } else if (!isEnabled) {
            AirshipLocationManager.shared().setLocationUpdatesEnabled(false)
        }
    }

    companion object
}
