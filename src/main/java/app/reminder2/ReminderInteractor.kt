/*
 * Flips a reminder between on and off, reports the change to analytics and saves it through the
 * repository, returning whatever the repository returns.
 */
package app.reminder2

import app.analytics2.EventTracker
import app.reminder.Reminder
import app.reminder.ReminderStatus
import app.reminderevents.ReminderEvent
import app.reminders.ReminderRepository
import app.reminders.toLocalModel
import com.pritelor.core.model.ObjectIdentifier
import com.selbero.azimov.model.DataObject

open class ReminderInteractor(
        private val reminderRepository: ReminderRepository,
        private val analyticsTrackUseCase: EventTracker,
        private val toDataObject: (ObjectIdentifier) -> DataObject? = { it.toLocalModel() }
) {
    // Tracks only when the identifier maps to a local data object; if toDataObject returns null,
    // no event is sent.
    protected open fun trackReminder(reminder: Reminder) {
        toDataObject(reminder.objectIdentifier)?.apply {
            analyticsTrackUseCase.trackEvent(ReminderEvent(this, reminder))
        }
    }

    // Disabled or unknown reminders are returned untouched, without tracking or saving.
    open suspend fun toggleReminder(reminder: Reminder): Reminder {
        if (reminder.status == ReminderStatus.ReminderDisabled) return reminder
        val newStatus = when (reminder.status) {
            ReminderStatus.ReminderOn -> ReminderStatus.ReminderOff
            ReminderStatus.ReminderOff -> ReminderStatus.ReminderOn
            else -> return reminder
        }
        // Tracking runs on the copy that has the new status before saving, so the event reports
        // the toggled state even if the save then fails.
        return reminder.copy(status = newStatus).apply {
            trackReminder(this)
        }.let {
            reminderRepository.setReminder(it)
        }
    }
}
