/*
 * Builds the reminder pipeline by hand rather than through the screen. A schedule database holds
 * one session row, and a repository is built over the reminders DAO and the component's config and
 * service. A reminder is switched on for that session, and the alarm's time is compared exactly
 * with the session start minus the configured timeframe before the alarm is fired.
 */
package com.pritelor.reminders.feature.receiver

import android.app.AlarmManager
import android.app.NotificationManager
import android.content.Context
import android.os.Looper
import androidx.core.app.NotificationCompat
import app.reminder.Reminder
import app.reminder.ReminderStatus
import app.reminders.ReminderRepository
import com.pritelor.core.model.ObjectIdentifier
import com.pritelor.core.model.ObjectType
import com.pritelor.core.model.ProductCore
import com.pritelor.reminders.feature.data.local.RemindersDatabase
import io.reactivex.Observable
import java.io.File
import java.time.Instant
import java.time.LocalDateTime
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import kotlinx.coroutines.runBlocking
import net.sqlcipher.database.SQLiteDatabase
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import reminder.data.LocalDataReminderSource
import reminders.feature.ReminderComponent
import start.StartController

/**
 * Setting a session's reminder on schedules its alarm (the reminder timeframe before the session
 * starts), and the alarm, when it goes off, posts the notification that names the session.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = StartController::class)
class SessionReminderTest {

    @Test
    fun settingASessionReminderFiresItsNotification() {
        val context = RuntimeEnvironment.getApplication()
        // Nanoseconds are dropped so that the start, written below as whole seconds, reads back as
        // the same instant, which the exact alarm-time comparison needs.
        val start = LocalDateTime.now(ZoneOffset.UTC).plusDays(1).withNano(0)
        val schedule = SQLiteDatabase.openDatabase(File(context.cacheDir, "reminder-schedule.db").path, "", null,
            SQLiteDatabase.OPEN_READWRITE or SQLiteDatabase.CREATE_IF_NECESSARY)
        schedule.rawExecSQL("CREATE TABLE event (serial TEXT, name TEXT, time_start TEXT)")
        // The start is stored as text with no zone, so the equality below holds only if it is read
        // back as UTC, the zone it was taken in.
        schedule.rawExecSQL("INSERT INTO event VALUES ('11', 'Opening keynote', '" +
            start.format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")) + "')")

        val component = ReminderComponent(context, ProductCore.getInstance())
        // The component is initialised before its config and reminder service are created from it.
        component.init()
        // The source gets the real clock, and the session is placed a day ahead of it.
        val source = LocalDataReminderSource(RemindersDatabase.getDatabase(context).reminderDao(),
            Observable.just(schedule), component.createConfig(), Instant::now)
        runBlocking {
            // Because the repository gets runBlocking's scope, any coroutine it launches there
            // finishes before runBlocking returns, so the alarm exists when it is read.
            ReminderRepository(source, component.createReminderService(), this)
                .setReminder(Reminder(ObjectIdentifier(ObjectType("session"), "11"), ReminderStatus.ReminderOn))
        }

        val alarm = shadowOf(context.getSystemService(Context.ALARM_SERVICE) as AlarmManager).scheduledAlarms.single()
        val minutesBefore = component.createConfig().reminderTimeframe()
        // For example, a session at 10:00:00 UTC with a timeframe of 15 expects a trigger at
        // 09:45:00 UTC, in epoch milliseconds.
        assertEquals(start.atZone(ZoneOffset.UTC).minusMinutes(minutesBefore).toInstant().toEpochMilli(),
            alarm.triggerAtTime)

        alarm.operation!!.send()
        // The fired broadcast reaches the receiver only when the main looper is idled.
        shadowOf(Looper.getMainLooper()).idle()
        val notification = shadowOf(context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
            .allNotifications.single()
        assertEquals(true, notification.extras.getCharSequence(NotificationCompat.EXTRA_BIG_TEXT)
            .toString().contains("Opening keynote"))
    }
}
