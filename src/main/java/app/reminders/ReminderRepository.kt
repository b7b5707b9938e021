/*
 * Wraps the local reminder store. Reads and observations pass straight through. setReminder saves
 * the reminder, then schedules or cancels the matching sessions on the given scope, and broadcasts
 * the saved result to observeUpdates subscribers.
 */
package app.reminders

import app.reminder.Reminder
import app.reminder.ReminderStatus
import app.reminders2.ReminderService

import com.pritelor.core.model.ObjectIdentifier

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.rx2.asObservable

import reminder.data.ReminderLocalSource

open class ReminderRepository(
    private val localSource: ReminderLocalSource,
    private val reminderService: ReminderService,
    private val coroutineScope: CoroutineScope
) {
    /**
     * extraBufferCapacity lets emit return without suspending while up to 64 updates wait for slow
     * collectors. With no collectors, an update is dropped.
     */
    private val updateChannel = MutableSharedFlow<Reminder>(extraBufferCapacity = 64)

    open suspend fun loadReminder(objectIdentifier: ObjectIdentifier): Reminder? =
        localSource.getReminder(objectIdentifier)

    open fun observeReminders(objectIdentifiers: List<ObjectIdentifier>) =
        localSource.observeReminders(objectIdentifiers)

    open fun observeUpdates() = updateChannel.asObservable()

    open suspend fun setReminder(model: Reminder): Reminder {
        val result = localSource.setReminder(model)
        // Scheduling runs in its own coroutine, so it may finish after this function returns. Any
        // status other than ReminderOn cancels the sessions looked up by the model's id.
        coroutineScope.launch {
            val reminders = localSource.getSessions(listOf(model.objectIdentifier.id))
            if (model.status == ReminderStatus.ReminderOn) {
                reminderService.schedule(reminders)
            } else {
                reminderService.cancel(reminders)
            }
        }
        updateChannel.emit(result)
        return result
    }
}
