package app.reminders2

import app.reminder.SessionModel

/**
 * Schedules and cancels reminders for sessions.
 */
interface ReminderService {
    fun schedule(sessions: List<SessionModel>)
    /**
     * Cancels reminders that were earlier scheduled for these same sessions.
     */
    fun cancel(sessions: List<SessionModel>)
}
