/*
 * Wraps a reminder and its action state as an Action2, which reports the fixed reminder action
 * type and uses the reminder's object identifier as its model.
 */
package reminders.action

import action3.Action2
import action3.ActionType
import app.reminder.Reminder
import com.pritelor.core.model.ObjectIdentifier
import reminderstate.ReminderActionState
import reminderaction.ReminderActionType

data class ReminderActionModel(
    val reminder: Reminder,
    val state: ReminderActionState
) : Action2{

    override val type: ActionType
        get() = ReminderActionType
    override val model: ObjectIdentifier
        get() = reminder.objectIdentifier
}
