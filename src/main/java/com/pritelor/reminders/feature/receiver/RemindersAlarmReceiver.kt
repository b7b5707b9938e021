/*
 * Handles a reminder alarm by reading the reminder fields from the intent extras, with fallbacks,
 * and showing the notification. It then calls countReminders for the same request code and blocks
 * until that call finishes. Any exception is logged at debug level and swallowed.
 */
package com.pritelor.reminders.feature.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.Uri
import com.pritelor.core.model.ProductCore
import kotlinx.coroutines.runBlocking
import reminders.feature.ReminderComponent
import app.reminders2.ReminderNotifier
import app.util.AppLog

class RemindersAlarmReceiver : BroadcastReceiver() {
    companion object {
        private const val TAG = "RemindersAlarmReceiver"
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        try {
            val extras = intent?.extras
            // A null intent or missing extras give request code 0, the title "Reminder", and an
            // empty subtitle and deep link.
            val requestCode = extras?.getInt("requestCode") ?: 0
            val title = extras?.getString("title") ?: "Reminder"
            val subtitle = extras?.getString("subtitle") ?: ""
            val deeplink = extras?.getString("deeplink") ?: ""
            val deeplinkUri: Uri = Uri.parse(deeplink)

            context?.let { notificationContext ->
                ReminderNotifier.showReminder(
                    notificationContext,
                    requestCode,
                    title,
                    subtitle,
                    deeplinkUri)
            }

            // runBlocking keeps onReceive from returning until the suspend call completes.
            runBlocking {
                val reminderLocalSource = ProductCore.getInstance()
                    .getComponent(ReminderComponent::class.java)
                    .createLocalSource()
                reminderLocalSource.countReminders(requestCode)
            }
        } catch (ex: Exception) {
            // Both steps share this try, so when showing the notification throws, countReminders
            // is skipped as well.
            AppLog.debug(TAG, ex.toString())
        }
    }
}
