package inbox

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.net.Uri
import android.os.Bundle
import app.badges.BadgeUpdateEvent
import app.bus.EventBus
import com.urbanairship.UAirship
import com.urbanairship.push.PushMessage
import io.Subscribe
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import start.AppStart
import start.StartController

/**
 * From the program's start: Airship takes off through the app's autopilot and the push module turns user notifications on;
 * a rich push arrives, its notification shows, the inbox's update refreshes the badges, the app's push inbox screen (its route, as a menu row opens it) lists it, and tapping the
 * notification opens the message through the app's message center action.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = StartController::class)
class PushInboxTest {

    @Test
    fun anArrivedRichPushShowsAndIsListedOnTheInboxScreen() {
        val app = AppStart.launch()
        assertTrue(AppStart.waitFor { UAirship.isFlying() && UAirship.shared().pushManager.userNotificationsEnabled })
        val badgeUpdates = BadgeUpdates().also { EventBus.register(it) }

        UAirship.shared().pushManager.deliverPush(PushMessage(Bundle().apply {
            putString(PushMessage.EXTRA_RICH_PUSH_ID, "msg-1")
            putString(PushMessage.EXTRA_TITLE, "Keynote moved")
            putString(PushMessage.EXTRA_ALERT, "The keynote is now in Hall B")
        }))
        val context = RuntimeEnvironment.getApplication()
        val shown = shadowOf(context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).allNotifications.single()
        assertEquals("Keynote moved", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString())
        assertEquals(1, badgeUpdates.count) // the inbox's update refreshes the badges

        app.tap("/richpush?title=Messages")
        assertTrue(app.screen().toString(), AppStart.waitFor { app.screen().any { it.endsWith("\"Keynote moved\"") } })
        assertTrue(app.screen().any { it.endsWith("\"The keynote is now in Hall B\"") })

        shown.contentIntent.send() // tapped: the app's message center action opens the message
        assertTrue(AppStart.waitFor { shadowOf(context).peekNextStartedActivity() != null })
        assertEquals("/richpushmessage?serial=msg-1", shadowOf(context).nextStartedActivity.getParcelableExtra<Uri>("navigation")!!.let { it.path + "?" + it.query })
    }

    class BadgeUpdates {
        var count = 0

        @Subscribe
        fun onBadgeUpdate(event: BadgeUpdateEvent) {
            count++
        }
    }
}
