/*
 * Lists the three reminder states: on, off and disabled.
 */
package app.reminder

enum class ReminderStatus {
    ReminderOn, ReminderOff, ReminderDisabled
}
