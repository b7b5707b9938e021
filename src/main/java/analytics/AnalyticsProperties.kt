package analytics

import app.account.User
import com.pritelor.core.model.AppInfo
import com.pritelor.core.user.AuthToken

/**
 * The user's traits as the trackers send them; empty without a user.
 */
fun userProperties(user: User?): Map<String, Any?> {
    val profile = user?.profile ?: return user?.let { mapOf("rawEbId" to it.id) } ?: emptyMap()
    return mapOf(
        "rawEbId" to user.id,
        "firstName" to profile.locale,
        "lastName" to profile.country,
        "email" to profile.displayName
    )
}

/**
 * The user's accounts by type, auth tokens left out; empty without a user.
 */
fun externalIds(user: User?): Map<String, Any?> =
    user?.accounts.orEmpty().filter { it !is AuthToken }.associate { it.providerId to it.userId }

/**
 * The app and privacy info sent with every user and event: "off" when disabled, else "anonymous"
 * or "full".
 */
fun appInfoProperties(appInfo: AppInfo, config: AnalyticsConsent): Map<String, Any?> = mapOf(
    "appCode" to appInfo.appCode,
    "eventCode" to appInfo.eventCode,
    "scheduleDbVersion" to appInfo.scheduleDatabaseVersion,
    "attendeeDbVersion" to appInfo.attendeeDatabaseVersion,
    "eventbaseHostProtocol" to appInfo.eventbaseUri.scheme,
    "eventbaseHost" to appInfo.eventbaseUri.host,
    "privacySetting" to if (!config.isEnabled) "off" else if (config.isAnonymous) "anonymous" else "full"
)
