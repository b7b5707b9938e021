package app.reminders2

import app.reminder.Session

/**
 * Schedules and cancels reminders for sessions.
 */
interface ReminderService {
    fun schedule(sessions: List<Session>)
    /**
     * Cancels reminders that were earlier scheduled for these same sessions.
     */
    fun cancel(sessions: List<Session>)
}
