package app.reminders

import app.reminder.ReminderModel
import app.reminder.ReminderStatus
import app.service.ReminderService

import com.pritelor.core.model.ObjectIdentifier

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.BroadcastChannel
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.asFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.rx2.asObservable

import reminder.data.ReminderLocalSource

open class ReminderRepository(
    private val localSource: ReminderLocalSource,
    private val reminderService: ReminderService,
    private val coroutineScope: CoroutineScope
) {
    /**
     * Buffered broadcast so every current subscriber of observeUpdates receives each saved
     * reminder.
     */
    private val updateChannel: BroadcastChannel<ReminderModel> =
        BroadcastChannel(Channel.BUFFERED)

    open suspend fun loadReminder(objectIdentifier: ObjectIdentifier): ReminderModel? =
        localSource.getReminder(objectIdentifier)

    open fun observeReminders(objectIdentifiers: List<ObjectIdentifier>) =
        localSource.observe(objectIdentifiers)

    open fun observeUpdates() = updateChannel.asFlow().asObservable()

    open suspend fun setReminder(model: ReminderModel): ReminderModel {
        val result = localSource.saveReminder(model)
        // Scheduling or cancelling runs in the background; setReminder returns without waiting for
        // it.
        coroutineScope.launch {
            // Reloads every reminder for this object id so the service acts on the stored state
            // rather than just the passed model.
            val reminders = localSource.getReminders(listOf(model.objectIdentifier.id))
            if (model.status == ReminderStatus.ReminderOn) {
                reminderService.schedule(reminders)
            } else {
                reminderService.cancel(reminders)
            }
        }
        // Suspends only if the buffer is full; subscribers get the saved result, which may differ
        // from the input model.
        updateChannel.send(result)
        return result
    }
}
