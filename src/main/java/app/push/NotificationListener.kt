/*
 * Receives Airship notification callbacks and logs posts, opens and dismissals by send ID. Only an
 * open does further work. handleDeepLink turns the push's deeplink extra into an app navigation
 * URI and launches the main activity with it, and its Boolean result goes back to Airship. The
 * action-button callbacks do nothing, and onNotificationActionOpened always returns false.
 */
package app.push

import android.content.Context
import android.content.Intent
import android.net.Uri
import app.events.Nav
import app.util.AppLog
import app.util.AppUtil
import com.urbanairship.push.NotificationActionButtonInfo
import com.urbanairship.push.NotificationInfo
import com.urbanairship.push.NotificationListener as AirshipNotificationListener
import com.selbero.azimov.Loader

class NotificationListener(private val context: Context) : AirshipNotificationListener {

    companion object {
        private const val TAG = "UANotificationListener"
    }

    override fun onNotificationPosted(notificationInfo: NotificationInfo) {
        AppLog.info(TAG, "onNotificationPosted: ${notificationInfo.message.sendId}")
    }

    override fun onNotificationOpened(notificationInfo: NotificationInfo): Boolean {
        AppLog.info(TAG, "onNotificationOpened: ${notificationInfo.message.sendId}")
        return handleDeepLink(context, notificationInfo)
    }

    override fun onNotificationDismissed(notificationInfo: NotificationInfo) {
        AppLog.info(TAG, "onNotificationDismissed: ${notificationInfo.message.sendId}")
    }

    override fun onNotificationActionOpened(
        notificationInfo: NotificationInfo,
        notificationActionButtonInfo: NotificationActionButtonInfo
    ): Boolean {
        return false
    }

    override fun onNotificationActionPerformed(
        notificationInfo: NotificationInfo,
        notificationActionButtonInfo: NotificationActionButtonInfo
    ) {
    }

    private fun handleDeepLink(context: Context, notificationInfo: NotificationInfo): Boolean {
        val deeplink = notificationInfo.message.pushBundle.getString("deeplink")

        // getString gives null when the deeplink key is absent, and hasText also skips a blank
        // value before parsing.
        if (AppUtil.hasText(deeplink)) {
            // Nav converts the raw link into the app's own URI. A null result falls through to the
            // action check instead of launching.
            val uri = Nav(Uri.parse(deeplink)).toUri()

            if (uri != null) {
                val intent = Intent(context, Loader.getMainActivityClass()).apply {
                    action = Intent.ACTION_VIEW
                    data = uri
                    // The context need not be an Activity, and starting an activity from a
                    // non-activity context requires NEW_TASK.
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }

                context.startActivity(intent)
                return true
            }
        }

        // The notification is treated as handled when it carries one of these Airship actions
        return notificationInfo.message.actions.keys.any {
            // Both long names and short aliases are matched. For example, a push with no deeplink
            // but an action key "^d" still returns true, while one with no matching key returns
            // false.
            it == "open_mc_action" || it == "^mc" ||
            it == "deep_link_action" || it == "^d" ||
            it == "open_external_url_action" || it == "^u" }
    }

}
