/*
 * Handles every received push. It logs the push, reports a rich push arrival to analytics when the
 * message has a rich push ID, and then routes it. A deeplink whose path is /messages triggers a
 * direct message sync and stops there. Every other message, including one without a deeplink,
 * posts PushReceivedEvent on the EventBus.
 */
package app.push

import android.content.Context
import android.net.Uri
import app.analytics.AnalyticsComponent
import app.bus.EventBus
import app.events.Nav
import app.notifications.PushReceivedEvent
import app.push.events.RichPushArrivedEvent
import app.sync.AttendeeMessagingApi
import app.util.AppLog
import app.util.AppUtil
import com.pritelor.core.model.ProductCore
import com.urbanairship.push.PushMessage
import com.urbanairship.push.PushListener as AirshipPushListener

class PushListener(private val context: Context) : AirshipPushListener {

    companion object {
        private const val TAG = "UAPushListener"
    }

    override fun onPushReceived(message: PushMessage, notificationPosted: Boolean) {
        AppLog.info(TAG, "onPushReceived: ${message.canonicalPushId} - ${message.alert}")
        handleMessage(context, message)
    }

    private fun handleMessage(context: Context, message: PushMessage) {
        message.richPushMessageId?.let {
            // The trailing lambda returns its argument unchanged, so the event is tracked as
            // built.
            ProductCore.getInstance().getComponent(AnalyticsComponent::class.java).analyticsTrackUseCase.trackEvent(
                RichPushArrivedEvent(it)
            ) { track -> track }
        }

        val deeplink = message.pushBundle.getString("deeplink")

        if (AppUtil.hasText(deeplink)) {
            val path = Nav(Uri.parse(deeplink)).path

            if ("/messages" == path) {
                AttendeeMessagingApi.getInstance().syncDirectMessages(context)
                return
            }
        }

        EventBus.post(PushReceivedEvent())
    }
}
