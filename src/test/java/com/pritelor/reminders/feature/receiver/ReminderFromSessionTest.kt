/*
 * Drives the reminder path end to end through the screen: the session's route is opened, its
 * reminder action is tapped, and the one alarm this schedules is fired by hand through
 * Robolectric's shadows so the receiver's notification can be read back.
 */
package com.pritelor.reminders.feature.receiver

import android.app.AlarmManager
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Looper
import androidx.core.app.NotificationCompat
import com.selbero.azimov.DualPanelActivity
import java.time.ZoneOffset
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
 * From the program's start: on a session's screen the user taps its reminder action ("Remind me");
 * the alarm it sets goes off into the receiver that the manifest names, which posts the
 * notification naming the session.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = StartController::class)
class ReminderFromSessionTest {

    @Test
    fun theSessionsReminderActionSetsAnAlarmWhoseReceiverPostsTheNotification() {
        val context = RuntimeEnvironment.getApplication()
        val app = AppStart.launch()
        // The session's start tomorrow, taken below as a UTC instant to bound the alarm's time.
        val start = AppStart.sessionStartingTomorrow(1002)

        app.show(Intent(context, DualPanelActivity::class.java).putExtra("navigation", Uri.parse("/event/1002")))
        app.tap("Remind me")
        assertTrue(app.screen().toString(), AppStart.waitFor { app.screen().any { it.endsWith("\"Reminder set\"") } })

        // single() fails if the tap scheduled no alarm or more than one.
        val alarm = shadowOf(context.getSystemService(Context.ALARM_SERVICE) as AlarmManager).scheduledAlarms.single()
        // Only the order is checked here; SessionReminderTest checks the exact lead time.
        assertTrue(alarm.triggerAtTime < start.toInstant(ZoneOffset.UTC).toEpochMilli())
        alarm.operation!!.send()
        // Sending the PendingIntent only queues the broadcast, and idling the main looper delivers
        // it to the receiver before the notifications are read.
        shadowOf(Looper.getMainLooper()).idle()
        val notification = shadowOf(context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
            .allNotifications.single()
        assertEquals("Workshop: Offline-first apps", notification.extras.getCharSequence(NotificationCompat.EXTRA_BIG_TEXT).toString())
    }
}
