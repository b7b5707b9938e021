package reminderresources

import com.selbero.azimov.R

/**
 * Icons of the reminder action, by the reminder's status.
 */
object ReminderFeatureIds {
    val iconReminderOn: Int = R.drawable.ic_reminder_on
    val iconReminderOff: Int = R.drawable.ic_reminder_off
    val iconReminderDisabled: Int = R.drawable.ic_reminder_disabled
}
