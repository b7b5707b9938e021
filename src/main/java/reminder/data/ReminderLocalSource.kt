package reminder.data

import app.reminder.Reminder
import app.reminder.Session
import com.pritelor.core.model.ObjectIdentifier
import kotlinx.coroutines.flow.Flow

/**
 * The stored reminders, and the sessions of the schedule they are set on.
 */
interface ReminderLocalSource {
    /**
     * Drops the reminder of the session whose alarm has fired (the alarm's request code is the
     * session's serial); returns how many rows went.
     */
    suspend fun countReminders(status: Int): Int

    suspend fun setReminder(reminder: Reminder): Reminder

    fun observeReminders(objectIdentifiers: List<ObjectIdentifier>?): Flow<Reminder>

    suspend fun getReminder(objectIdentifier: ObjectIdentifier): Reminder?

    suspend fun getReminderOnSerials(): List<String>

    suspend fun getSessions(serials: List<String>): List<Session>
}
