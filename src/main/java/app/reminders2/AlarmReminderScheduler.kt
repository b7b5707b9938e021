/*
 * Sets one exact wall-clock alarm per session, a configured number of minutes before it starts,
 * that broadcasts the push title, message and deep link to the reminders receiver. Cancel rebuilds
 * the same PendingIntent, keyed by session id, to remove the alarm.
 */
package app.reminders2

import android.app.AlarmManager
import android.content.Context

import app.reminder.Session
import app.reminder3.ReminderConfig

import com.pritelor.core.model.AppInfoProvider

import java.time.ZonedDateTime

import reminder.strings.ReminderStrings

import reminders.feature.R

open class AlarmReminderScheduler(
    private val context: Context,
    private val config: ReminderConfig,
    private val semantics: ReminderStrings,
    private val appInfoProvider: AppInfoProvider
) : ReminderService {

    private fun buildDeepLink(serial: String): String {
        val scheme = context.getString(R.string.app_url_scheme)
        val appId = appInfoProvider.appInfo.eventCode
        return if (appId != null) "$scheme://event/$appId/event?serial=$serial"
        else "$scheme:///event?serial=$serial"
    }

    /**
     * A 10:00 start with a 15-minute timeframe gives the instant of 09:45 in epoch milliseconds.
     */
    private fun ZonedDateTime.toTriggerMillis(): Long =
        minusMinutes(config.reminderTimeframe()).toInstant().toEpochMilli()

    override fun schedule(sessions: List<Session>) {
        val alarmMgr = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        // session.id is a String here, and toInt throws NumberFormatException for a non-numeric
        // id.
        sessions.forEach { session ->
            val pi = ReminderNotifier.buildPendingIntent(
                requestCode = session.id.toInt(),
                title = semantics.getPushTitle(config.reminderTimeframe().toString()),
                subtitle = semantics.getPushMessage(session.title),
                deeplink = buildDeepLink(session.id),
                cls = com.pritelor.reminders.feature.receiver.RemindersAlarmReceiver::class.java
            )
            alarmMgr.set(AlarmManager.RTC_WAKEUP, session.timeStart.toTriggerMillis(), pi!!)
        }
    }

    override fun cancel(sessions: List<Session>) {
        val alarmMgr = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        // Extras are not part of PendingIntent matching, so the request code and receiver class
        // alone find the intent made in schedule.
        sessions.forEach { session ->
            ReminderNotifier.buildPendingIntent(
                requestCode = session.id.toInt(),
                cls = com.pritelor.reminders.feature.receiver.RemindersAlarmReceiver::class.java
            )?.let { alarmMgr.cancel(it) }
        }
    }
}
