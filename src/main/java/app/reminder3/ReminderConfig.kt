/*
 * Supplies the reminder timeframe shown in the set-success message.
 */
package app.reminder3

interface ReminderConfig {
    fun reminderTimeframe(): Long
}
