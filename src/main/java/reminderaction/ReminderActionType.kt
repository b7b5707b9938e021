package reminderaction

import action3.ActionType

/**
 * Action type key of the session reminder.
 */
object ReminderActionType : ActionType {
    override val name: String = "reminders"
}
