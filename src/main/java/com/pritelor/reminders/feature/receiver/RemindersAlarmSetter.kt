/*
 * Queues one run of RemindersRescheduleWorker through WorkManager after the device boots.
 */
package com.pritelor.reminders.feature.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import androidx.work.OneTimeWorkRequestBuilder
import com.pritelor.reminders.feature.worker.RemindersRescheduleWorker
import androidx.work.WorkManager

class RemindersAlarmSetter : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        // Every other broadcast action is ignored, so no work is queued for it.
        if (intent.action == Intent.ACTION_BOOT_COMPLETED) {
            val rescheduleWork = OneTimeWorkRequestBuilder<RemindersRescheduleWorker>()
                .build()

            WorkManager
                .getInstance(context)
                .enqueue(rescheduleWork)
        }
    }
}
