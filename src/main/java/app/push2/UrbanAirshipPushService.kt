/*
 * Connects consent handling from BaseConsent to the Airship SDK. Opt-in changes switch a
 * privacy-manager feature and user notifications, setEnabled starts or stops location updates, and
 * start runs one-time setup on a coroutine. Every Airship call goes through UAirship.shared. The
 * service is active only when its config is enabled and Airship is flying, and that gates the key,
 * isOptedIn and isAvailable.
 */
package app.push2

import consent.BaseConsent
import app.bus.EventBus
import app.badges.BadgeUpdateEvent
import app.push.PushConfig
import com.selbero.azimov.R
import app.util.AppLog
import com.urbanairship.UAirship
import com.urbanairship.location.AirshipLocationManager
import com.urbanairship.location.LocationRequestOptions
import com.urbanairship.messagecenter.MessageCenter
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
        UAirship.shared { airship -> initializeUAirship(airship) }
    }

    override fun setEnabled(isEnabled: Boolean) {
        UAirship.shared { airship -> applyLocationSettings(isEnabled, airship) }
    }

    /**
     * Stored consent alone is not enough: the result is false whenever the service is inactive.
     */
    override fun isOptedIn() = super.isOptedIn() && isActive()

    override fun setOptedIn(isOptedIn: Boolean) {
        super.setOptedIn(isOptedIn)
        // The base consent state is saved before this check, so a disabled config still records
        // the choice but leaves Airship untouched.
        if (!config.enabled) return
        UAirship.shared { airship -> applyPrivacyOptIn(isOptedIn, airship) }
    }

    override fun isAvailable(): Boolean = isActive() && AirshipLocationManager.shared().isLocationUpdatesEnabled

    /**
     * The channel id is read only while active; otherwise the key is empty.
     */
    override val key: String
        get() = if (isActive()) {
            UAirship.shared().channel.id
        } else {
            ""
        }

    override val label: String
        get() = "ua_id"

    open fun isActive(): Boolean = config.enabled && UAirship.isFlying()

    private fun initializeUAirship(airship: UAirship) {
        // The feature mask is set to 255 before single features are toggled, so the later enable
        // and disable calls adjust that baseline and are not overwritten by it.
        coroutineScope.launch {
            airship.privacyManager.setEnabledFeatures(255)
            // Feature 0x04 follows the base opt-in state
            if (super@UrbanAirshipPushService.isOptedIn()) {
                airship.privacyManager.enable(4)
            } else {
                airship.privacyManager.disable(4)
            }
            // The super call reads stored consent directly, because the overridden isOptedIn would
            // also require isActive.
            airship.pushManager.userNotificationsEnabled = super@UrbanAirshipPushService.isOptedIn()
            airship.privacyManager.disable(1)
            val appName = Controller.getAppContext().getString(R.string.app_name)
            AppLog.info("UrbanAirshipPushService", "$appName UrbanAirship - Channel Id: ${airship.channel.id}")
            // Each inbox update changes its unread count: screens showing badges refresh.
            MessageCenter.shared().inbox.addListener { EventBus.post(BadgeUpdateEvent()) }
        }
    }

    /**
     * Repeats the opt-in steps of initializeUAirship, so later consent changes keep the feature
     * flag and user notifications in step.
     */
    private fun applyPrivacyOptIn(isOptedIn: Boolean, airship: UAirship) {
        if (isOptedIn) {
            airship.privacyManager.enable(4)
        } else {
            airship.privacyManager.disable(4)
        }
        airship.pushManager.userNotificationsEnabled = isOptedIn
    }


    private fun applyLocationSettings(isEnabled: Boolean, airship: UAirship) {
        if (config.locationEnabled && isEnabled) {
            // Maps the configured accuracy to a priority. For example, "low" gives 3, and any
            // unrecognised value falls back to 2.
            val priority = when (config.locationAccuracy) {
                "high" -> 1
                "low" -> 3
                "minimal" -> 4
                else -> 2
            }

            val requestOptions = LocationRequestOptions.Builder()
                .setPriority(priority)
                .setMinDistance(config.distanceFilter)
                .setMinTime(config.locationInterval, TimeUnit.SECONDS)
                .build()

            AirshipLocationManager.shared().setLocationRequestOptions(requestOptions)
            AirshipLocationManager.shared().setLocationUpdatesEnabled(true)
        } else if (!isEnabled) {
            AirshipLocationManager.shared().setLocationUpdatesEnabled(false)
        }
    }

    companion object
}
