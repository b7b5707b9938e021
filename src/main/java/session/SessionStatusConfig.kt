/*
 * Reads session status settings from configuration on every access: a required status key, a proxy
 * flag defaulting to false and an interval defaulting to 300.
 */
package session

import app.res2.requireString
import app.res2.ClassNameHelper
import app.schedule.ResourceStrings

internal class SessionStatusConfig : StatusKeyProvider {
    override val key: String get() = requireString("CONFIG_schedule_v2_session_status", ResourceStrings.SESSION_STATUS)

    val proxyUsesSessionStatus get() = ClassNameHelper.getBoolean("CONFIG_proxy_uses_session_status", false)
    val sessionStatusUpdateInterval get() = ClassNameHelper.getInt("CONFIG_proxy_session_status_update_interval", 300)
}
