package reminders.action

import actions.Action2
import actions.ActionType
import app.reminder.ReminderModel
import com.pritelor.core.model.ObjectIdentifier
import reminderaction.ReminderActionState
import reminderaction.ReminderActionType

/**
 * Pairs a reminder with its action state; the action's identity comes from the reminder's object
 * identifier, so both always refer to the same object.
 */
data class ReminderActionModel(
    val reminder: ReminderModel,
    val state: ReminderActionState
) : Action2{

    override val type: ActionType
        get() = ReminderActionType.DEFAULT
    override val objectIdentifier: ObjectIdentifier
        get() = reminder.objectIdentifier
}
