/*
 * Takes the timeframe from ClassNameHelper.getLong, with 5 as the default.
 */
package app.reminder3

import app.res2.ClassNameHelper

class ReminderDefaultConfig : ReminderConfig {
    override fun reminderTimeframe() = ClassNameHelper.getLong("CONFIG_action_reminder_default_timeframe", 5L)
}
