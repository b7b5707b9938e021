/*
 * Background job that re-arms reminder alarms: it gets the reminder component from the shared core
 * model, reads reminders from its local source, turns them into sessions, and passes those to the
 * reminder service to schedule, returning success whenever no call throws.
 */
package com.pritelor.reminders.feature.worker

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import com.pritelor.core.model.CoreModel
import reminders.feature.ReminderComponent

/**
 * Worker used to reschedule our reminders.
 */
class RemindersRescheduleWorker(context: Context, workerParameters: WorkerParameters) :
	CoroutineWorker(context, workerParameters) {

	override suspend fun doWork(): Result {
		val component = CoreModel.getInstance().getComponent(ReminderComponent::class.java)
		val repository = component.createLocalSource()
		val reminders = repository.getReminderOnSerials()
		val rescheduledAlarms = repository.getSessions(reminders)
		val notifier = component.createReminderService()
		notifier.schedule(rescheduledAlarms)
		return Result.success()
	}
}
