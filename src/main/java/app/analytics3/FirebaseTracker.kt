/*
 * Turns app analytics callbacks for screens, purchases, users and version changes into Firebase
 * events and user properties. onStart decides whether a client exists, and every later callback
 * goes through getClient, so each one does nothing while the client is null. Property maps pass
 * through flattenProperties, which flattens nested maps and sanitizes and truncates keys and
 * values. logEvent then packs at most 25 of them into a Bundle. The last build seen is kept in the
 * settings preferences, so each start can tell an install or update from a plain restart.
 */
package app.analytics3

import android.os.Bundle
import analytics.AnalyticsListener
import analytics.appInfoProperties
import analytics.externalIds
import analytics.userProperties
import app.account.User
import app.analytics.AnalyticsComponent
import app.tracking.ScreenViewEvent
import app.tracking.TrackEvent
import app.tracking.TrackedEvent
import app.util.AppLog
import com.pritelor.core.model.AppInfoProvider

open class FirebaseTracker(
    private val providerFactory: () -> FirebaseAnalyticsWrapper,
    private val settings: AnalyticsSettings,
    protected val appInfoProvider: AppInfoProvider,
    protected val analyticsComponent: AnalyticsComponent
) : AnalyticsListener {

    /**
     * Null until onStart, and stays null when analytics is disabled.
     */
    private var client: FirebaseAnalyticsWrapper? = null
    private var userIdentifier: String? = null
    /**
     * Names are compared here before sanitizing, and a match is never logged.
     */
    private val reservedEvents = setOf("favorite_toggle.v1")

    @Synchronized
    fun getClient(): FirebaseAnalyticsWrapper? = client

    /**
     * Nested maps are flattened recursively, with the parent key and an underscore as prefix; for
     * example, {"appInfo": {"os name": "x"}} yields appInfo_os_name. Inner keys are sanitized once
     * inside the recursive call and again with the prefix added. A later entry with the same final
     * key overwrites an earlier one.
     */
    private fun flattenProperties(
        properties: Sequence<Map.Entry<String, *>>,
        keyLimit: Int,
        valueLimit: Int
    ): Sequence<Map.Entry<String, String>> {
        val map = mutableMapOf<String, String>()
        properties.forEach {
            val values = it.value
            if (values is Map<*, *>) {
                val key = it.key + "_"
                @Suppress("UNCHECKED_CAST")
                flattenProperties(
                    (values as Map<String, *>).asSequence(),
                    keyLimit,
                    valueLimit
                ).forEach {
                    putSanitized(map, key + it.key, it.value, keyLimit, valueLimit)
                }
            } else {
                putSanitized(map, it.key, it.value, keyLimit, valueLimit)
            }
        }
        return map.asSequence()
    }

    private fun putSanitized(
        map: MutableMap<String, String>,
        key: String?,
        value: Any?,
        keyLimit: Int,
        valueLimit: Int
    ) {
        // Entries with a null or empty key or a null value are dropped; other values are stored
        // through toString.
        if (!key.isNullOrEmpty() && value != null) {
            map[truncateValue(sanitizeEventName(key), keyLimit)] =
                truncateValue(value.toString(), valueLimit)
        }
    }

    // Replaces all characters except letters, digits and underscores
    private fun sanitizeEventName(name: String): String {
        // For example, "Application Installed" becomes Application_Installed and "screen.v1"
        // becomes screen_v1; "1st" ends up as x1st.
        var result = name.replace("[^A-Za-z0-9_]".toRegex(), "_")
        // prefix names that don't start with a letter
        if (!result[0].isLetter()) {
            result = "x$result"
        }
        return result
    }

    private fun truncateValue(value: String, maxLength: Int): String {
        var result = value
        // Keeps the first maxLength characters and logs both the original and the result; for
        // example, a 50-character name with limit 40 keeps characters 0 to 39.
        if (value.length > maxLength) {
            result = value.substring(0, maxLength)
            AppLog.error(
                "FirebaseAnalyticsService",
                "value to long: $value truncated to $result"
            )
        }
        return result
    }

    private fun trackDetailsEvent(screen: ScreenViewEvent, exportable: MutableMap<String, Any?>) {
        var type = screen.name
        // Any path containing /index renames the event, so such a screen is logged as
        // entity_details_v1 after sanitizing.
        if (screen.path.contains("/index")) {
            type = "entity details"
        }
        type += ".v1"

        val title = exportable["title"]
        // This mutates the caller's map after screen.v1 was already logged, so only this event
        // carries typeAndTitle. A missing type or title shows up as the text null.
        val typeAndTitle: String = exportable["type"].toString() + ": " + title
        exportable["typeAndTitle"] = typeAndTitle

        logEvent(type, exportable)
    }

    private fun updateUserIdentifier(user: User?) {
        val info = appInfoProvider.appInfo
        // For example, cluster group eu and user id 42 give eu:::42; a null user gives an empty
        // string.
        userIdentifier = info.clusterGroup.let { clusterGroup ->
            user?.let { "$clusterGroup:::${it.id}" } ?: ""
        }
    }

    private fun sendProperties(
        analytics: FirebaseAnalyticsWrapper,
        properties: Map<String, Any?>
    ) {
        // User property limits are 24 characters for keys and 36 for values.
        flattenProperties(properties.asSequence(), 24, 36).forEach {
            analytics.setUserProperty(it.key, it.value)
        }
    }

    private fun logEvent(name: String, properties: Map<String, Any?>) {
        if (reservedEvents.contains(name)) {
            return
        }
        getClient()?.apply {
            val eventName = truncateValue(sanitizeEventName(name), 40)
            val eventProperties = Bundle()

            flattenProperties(properties.asSequence(), 40, 100).forEach {
                // Only the first 25 flattened properties are kept, in sequence order; the rest are
                // logged as errors and dropped.
                if (eventProperties.size() < 25) {
                    eventProperties.putString(it.key, it.value)
                } else {
                    AppLog.error(
                        "FirebaseAnalyticsService",
                        "Too many event properties, dropping: " + it.key + " = " + it.value
                    )
                }
            }

            // This resolves to the wrapper's logEvent through apply, since the argument is a
            // Bundle, so it is not a recursive call.
            logEvent(eventName, eventProperties)
        }
    }

    private fun trackAppVersionChange() {
        val info = appInfoProvider.appInfo
        val currentVersion = info.versionName
        val currentBuild = info.versionCode

        val lastVersion = settings.preferences
            .getString("com.pritelor.analytics2.data.firebase.version", null)
        val lastBuild =
            settings.preferences.getInt("com.pritelor.analytics2.data.firebase.build", -1)

        // A value of -1 means no build was ever stored and counts as an install; an unchanged
        // build logs nothing.
        if (lastBuild == -1) {
            logEvent(
                "Application Installed",
                mapOf("version" to currentVersion, "build" to currentBuild)
            )
        } else if (currentBuild != lastBuild) {
            logEvent(
                "Application Updated", mapOf(
                    "version" to currentVersion, "build" to currentBuild,
                    "previous_version" to lastVersion, "previous_build" to lastBuild
                )
            )


        }

        // Written after logging, so the next start compares against this run.
        settings.preferences.apply {
            putString(
                "com.pritelor.analytics2.data.firebase.version",
                currentVersion
            )
            putInt("com.pritelor.analytics2.data.firebase.build", currentBuild)
        }
    }

    override fun onStart() {
        this.client = when {
            settings.isEnabled() -> providerFactory()
            else -> null
        }

        // The client must already be assigned here, because trackAppVersionChange logs through
        // getClient.
        client?.apply {
            setAnalyticsEnabled(true)
            trackAppVersionChange()
        }
    }

    override fun onStop() {
        getClient()?.apply {
            setAnalyticsEnabled(false)
        }
    }


    override fun onUser(user: User?) {
        val analytics = getClient() ?: return
        val config = analyticsComponent.config
        var trackedUser: User? = user
        // An anonymous config tracks no user, so the identifier becomes empty.
        if (config.isAnonymous()) {
            trackedUser = null
        }
        updateUserIdentifier(trackedUser)
        analytics.setUserId(userIdentifier)
        // With no identifier, the personal user properties are overwritten with empty strings.
        if (userIdentifier.isNullOrEmpty()) {
            analytics.setUserProperty("rawEbId", "")
            analytics.setUserProperty("firstName", "")
            analytics.setUserProperty("lastName", "")
            analytics.setUserProperty("email", "")
        }
        // If externalIds and appInfo are maps, they become user properties with the prefixes
        // externalIds_ and appInfo_.
        val properties = mutableMapOf<String, Any?>().apply {
            putAll(userProperties(trackedUser))
            put("externalIds", externalIds(trackedUser))
            put(
                "appInfo",
                appInfoProperties(appInfoProvider.appInfo, config)
            )
        }
        sendProperties(analytics, properties)
    }

    override fun onEvent(event: TrackEvent?) {
        if (event == null) return
        getClient()?.apply {
            // The event id is set raw, without sanitizing or truncating, and the event properties
            // become user properties; no event is logged.
            setUserProperty("group_id", event.id)
            sendProperties(this, event.properties)
        }
    }

    override fun onScreen(screen: ScreenViewEvent) {
        getClient()?.apply {
            // A null title is sent as an empty string, and both values are cut to 36 characters.
            logScreenView(truncateValue(screen.title ?: "", 36), truncateValue(screen.name, 36))
        }

        val properties = mutableMapOf<String, Any?>(
            "type" to screen.name, "title" to screen.title, "path" to screen.path, "category" to screen.category,
            "traits" to screen.traits
        )

        logEvent("screen.v1", properties)

        // This must run after screen.v1, because trackDetailsEvent adds typeAndTitle to the same
        // map.
        if (screen.category == "details") {
            trackDetailsEvent(screen, properties)
        }
    }

    override fun onPurchase(event: TrackedEvent) {
        val properties = mutableMapOf<String, Any?>().apply {
            putAll(event.properties)
            put("appInfo", appInfoProperties(appInfoProvider.appInfo, analyticsComponent.config))
        }

        logEvent(event.name, properties)
    }

    override fun reset() {
        // Only the stored identifier is cleared; the client's user id is left as it was.
        updateUserIdentifier(null)
    }
}
