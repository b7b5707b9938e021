/*
 * Sends app lifecycle, identity, screen, group and purchase calls to a Segment client that exists
 * only between onStart and onStop. onStart builds the client, applies privacy settings and records
 * an install or an update. Every later call goes through runWithAnalytics, which does nothing
 * while the client is null. It re-applies privacy settings from the current config before each
 * call and flushes afterwards when analytics is enabled and consent is given. The identity key
 * joins the app's cluster group with the user id, and AnalyticsDependencies supplies the
 * preference store and both flags.
 */
package app.analytics

import app.account.User
import android.content.Context
import com.pritelor.core.model.AppInfo
import com.pritelor.core.model.AppInfoProvider
import com.pritelor.core.model.DebugSettings
import com.pritelor.core.user.AuthToken
import com.segment.analytics.Properties
import com.segment.analytics.Traits
import com.selbero.azimov.model.GlobalPreferences
import analytics.AnalyticsConsent as AnalyticsConfig
import analytics.AnalyticsListener as Analytics
import app.ui.details.PreferenceStore
import app.tracking.ScreenViewEvent as Screen
import app.tracking.TrackEvent as Track
import app.tracking.TrackedEvent as Event
import app.util.FeatureFlags
import util.hasText
import com.segment.analytics.Analytics as SegmentAnalytics

class AnalyticsTracker(
    private val builder: AnalyticsBuilder,
    private val appInfoProvider: AppInfoProvider,
    private val component: AnalyticsComponent,
    private val helper: AnalyticsDependencies
    ) : Analytics {

    /**
     * This is null before onStart, when no write key is set, and after onStop, so callbacks in
     * those windows are dropped.
     */
    private var analytics: SegmentAnalytics? = null
    /**
     * This is null whenever there is no user or tracking is anonymous, and is passed as is to
     * identify.
     */
    private var identityKey: String? = null

    /**
     * Uses the write key from the initial config and the default dependencies.
     */
    constructor(context: Context, initialConfig: AdvertisingBannerObject, appInfoProvider: AppInfoProvider, component: AnalyticsComponent) :
            this(AnalyticsBuilder.of(context).setWriteKey(initialConfig.writeKey), appInfoProvider, component, AnalyticsDependencies())

    override fun onStart() =
        attachAnalytics()


    override fun onStop() {
        // No flush is requested because the client is being shut down; clearing the field
        // afterwards stops later callbacks from using it.
        runWithAnalytics(flush = false) { it.shutdown() }
        analytics = null
    }

    override fun onUser(user: User?) {
        runWithAnalytics {
            // Drop the user when tracking is anonymous
            val config = component.config
            // With a null user the identity key is null and no user or external-id traits are
            // added, so only app info is sent.
            val userForTracking = if (config.isAnonymous) null else user
            val appInfo = appInfoProvider.appInfo
            updateIdentityKey(userForTracking, appInfo)

            // Append user info
            val traits = Traits()
            appendUserTraits(traits, userForTracking)

            // Append external ids
            appendExternalIds(traits, userForTracking)

            // Append app info
            appendAppInfo(traits, appInfo, config)

            //Call segment
            it.identify(identityKey, traits, null)
        }
    }

    override fun onEvent(track: Track?) {
        if (track != null) {
            runWithAnalytics {
                // track.id becomes the group id and the track's properties become the group
                // traits; a null track sends nothing.
                it.group(track.id, Traits().apply {
                    putAll(track.properties)
                }, null)
            }
        }
    }

    override fun onScreen(screen: Screen) {
        runWithAnalytics {
            val properties = Properties().apply {
                put("title", screen.title)
                put("path", screen.path)
                put("traits", screen.traits)
            }
            it.screen(screen.name, screen.category, properties, null)
        }
    }

    override fun onPurchase(event: Event) {
        runWithAnalytics {
            val config = component.config
            val appInfo = appInfoProvider.appInfo
            val traits = Traits().apply {
                appendAppInfo(this, appInfo, config) // General app info always included.
            }
            val properties = Properties().apply {
                // The appInfo entry is put first, so an event property with the same key
                // overwrites it.
                putAll(traits)
                putAll(event.properties)
            }

            it.track(event.name, properties)
        }
    }

    override fun reset() {
        // The key is cleared even when no client exists; reset is sent to Segment only if one
        // does.
        updateIdentityKey(null, null)
        runWithAnalytics { it.reset() }
    }

    ///////////////////////////////////////////////////////////////////////////
    // Helpers
    ///////////////////////////////////////////////////////////////////////////

    private fun appendAppInfo(traits: Traits, appInfo: AppInfo, config: AnalyticsConfig) {
        // A disabled config reports "off" whatever its anonymous flag is. An enabled and anonymous
        // config reports "anonymous", and an enabled one that is not anonymous reports "full".
        val privacySetting = if (!config.isEnabled) "off" else if (config.isAnonymous) "anonymous" else "full"
        traits.putValue("appInfo", Traits()
                .putValue("appCode", appInfo.appCode)
                .putValue("eventCode", appInfo.eventCode)
                .putValue("scheduleDbVersion", appInfo.scheduleDatabaseVersion)
                .putValue("attendeeDbVersion", appInfo.attendeeDatabaseVersion)
                .putValue("eventbaseHostProtocol", appInfo.eventbaseUri.scheme)
                .putValue("eventbaseHost", appInfo.eventbaseUri.host)
                .putValue("privacySetting", privacySetting)
        )
    }

    private fun appendExternalIds(traits: Traits, user: User?) {
        user?.let { currentUser ->
            traits.putValue("externalIds", Traits().apply {
                // AuthToken accounts are skipped; if two accounts share a providerId, the later
                // one's userId wins.
                currentUser.accounts
                        .filter { it is AuthToken == false }
                        .forEach { this.putValue(it.providerId, it.userId) }
            })
        }
    }

    private fun appendUserTraits(traits: Traits, user: User?) {
        // A null user or a null profile leaves those traits out.
        user?.let { currentUser ->
            traits.putValue("rawEbId", currentUser.id)
            currentUser.profile?.let { profile ->
                traits.putValue("firstName", profile.locale)
                traits.putValue("lastName", profile.country)
                traits.putValue("email", profile.displayName)
            }
        }
    }

    private fun attachAnalytics() {
        // Build
        val analytics = builder.build()

        // Privacy settings are applied before the install or update event, so that first event
        // already carries the right device context.
        analytics?.run {
            applyPrivacySettings(this)
            trackInstallOrUpdate(this)
        }

        // The field is assigned only after setup, and stays null when the builder had no key.
        this.analytics = analytics
    }

    private fun runWithAnalytics(flush: Boolean = true, block: (SegmentAnalytics) -> Unit) {
        analytics?.let {
            // Applied on every call because component.config is read fresh, so a consent change
            // takes effect on the next event.
            applyPrivacySettings(it)

            // Perform operation
            block(it)

            // Flush if tracking is enabled
            if (flush && isTrackingEnabled())
                it.flush()
        }
    }

    private fun applyPrivacySettings(segment: SegmentAnalytics) = with (segment) {
        val config = component.config
        val isAnonymous = config.isAnonymous
        val context = analyticsContext
        val device = context.device()

        // Anonymous mode strips the advertising and device ids and turns ad tracking off.
        if (isAnonymous) {
            context.put("ip", "anonymous")
            context.put("userId", "")
            device.put("adTrackingEnabled", false)
            device.remove("advertisingId")
            device.remove("id")
        } else {
            // Get app info provider to supply the rest of the device info
            val appInfo = appInfoProvider.appInfo
            device.put("advertisingId", appInfo.advertisingId)
            // Ad tracking is marked enabled only when an advertising id with text is present.
            device.put("adTrackingEnabled", appInfo.advertisingId.hasText())
            device.put("id", appInfo.deviceId)
        }

        context.put("userTracking", isAnonymous.not())
    }

    @Synchronized private fun updateIdentityKey(user: User?, appInfo: AppInfo?) {
        // For example, cluster group "eu" and user id 42 give "eu:::42".
        identityKey = if(user == null || appInfo == null) null else "${appInfo.clusterGroupOrDefault}:::${user.id}"
    }

    private fun isTrackingEnabled() =
            helper.isAnalyticsEnabled && helper.isUserConsented

    /**
     * The build number decides which event is sent. Nothing stored (-1) sends Installed, and a
     * different build sends Updated with the stored values. The same build sends nothing, even if
     * the version name changed. For example, saved 41 and current 42 send Updated with
     * previous_build 41. The current values are always saved afterwards, so the next start
     * compares against this run.
     */
    private fun trackInstallOrUpdate(segment: SegmentAnalytics) {
        val appInfo = appInfoProvider.appInfo
        val currentVersion = appInfo.versionName
        val currentBuild = appInfo.versionCode

        // Track install and update
        helper.configStore.apply {
            val savedVersion = getString(KEY_VERSION, null)
            val savedBuild = getInt(KEY_BUILD, -1)

            when {
                savedBuild == -1 -> segment.track("Application Installed", Properties()
                        .putValue("version", currentVersion)
                        .putValue("build", currentBuild))

                currentBuild != savedBuild -> segment.track("Application Updated", Properties()
                        .putValue("version", currentVersion)
                        .putValue("build", currentBuild)
                        .putValue("previous_version", savedVersion)
                        .putValue("previous_build", savedBuild))
            }

            putString(KEY_VERSION, currentVersion)
            putInt(KEY_BUILD, currentBuild)

        }
    }

    companion object {
        /**
         * These are the preference keys for the last seen version name and build number.
         */
        const val KEY_VERSION = "com.pritelor.analytics2.data.segment.version"
        const val KEY_BUILD = "com.pritelor.analytics2.data.segment.build"
    }

    /**
     * Each getter reads its source on every access, so nothing is cached, and a subclass can
     * override any of them.
     */
    open class AnalyticsDependencies {
        open val configStore: PreferenceStore
            get() = GlobalPreferences.getInstance()

        open val isAnalyticsEnabled: Boolean
            get() = FeatureFlags.isAnalyticsEnabled()

        open val isUserConsented: Boolean
            get() = DebugSettings.getInstance().analyticsInstantSync
    }
}
