/*
 * Toggles a reminder in response to an action and reports progress as an Observable of updated
 * action models. handle routes by state: Idle actions and disabled reminders pass through
 * unchanged, Error or Message resets to Toggle, and any other state emits Loading and then the
 * result of performAction. performAction asks the interactor to toggle the reminder, and
 * resolveReminderChange maps the old and new reminders to a Message or an Error state.
 */
package app.reminder3

import action3.ActionHandler2
import app.reminder.Reminder
import app.reminder.ReminderStatus
import app.reminder.error.ReminderException
import app.reminder2.ReminderInteractor
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.rx2.asObservable
import reminder.strings.ReminderStrings
import reminders.action.ReminderActionModel
import reminderstate.ReminderActionState

open class ReminderActionUseCase(
    private val reminderUseCase: ReminderInteractor,
    private val config: ReminderConfig,
    private val semantics: ReminderStrings,
) : ActionHandler2<ReminderActionModel> {

    override fun handle(action: ReminderActionModel) = flow {
        when {
            // In the idle state there is nothing to update, so the action is emitted unchanged
            action.state is ReminderActionState.Idle -> emit(action)

            /*
             * If the reminder is disabled, we don't do anything
             */
            action.reminder.status == ReminderStatus.ReminderDisabled -> emit(action)

            // After a message or an error, the action goes back to the toggle state
            action.state is ReminderActionState.Error || action.state is ReminderActionState.Message -> emit(
                action.copy(state = ReminderActionState.Toggle)
            )
            else -> {
                // Emit that the reminder is currently in progress
                emit(
                    action.copy(
                        state = ReminderActionState.Loading
                    )
                )

                // This branch emits two items, Loading and then the final model; a toggle failure
                // other than ReminderException ends the Observable with an error.
                emit(performAction(action))
            }
        }
    }.asObservable()

    protected fun resolveReminderChange(
        previousReminder: Reminder,
        newReminder: Reminder,
    ): ReminderActionState {
        // A toggle that returns an identical reminder is treated as a failure.
        if (previousReminder == newReminder) return ReminderActionState.Error(ReminderException())

        // For example, ReminderOn with a timeframe of 5 gives getSetSuccessMessage("5"); any
        // status besides On or Off gives null, which becomes an Error.
        val message = when (newReminder.status) {
            ReminderStatus.ReminderOn -> semantics.getSetSuccessMessage(config.reminderTimeframe().toString())
            ReminderStatus.ReminderOff -> semantics.removedMessage
            else -> null
        }

        return message?.let { ReminderActionState.Message(it) } ?: ReminderActionState.Error(
            ReminderException()
        )
    }

    protected suspend fun performAction(action: ReminderActionModel): ReminderActionModel {
        try {
            val newReminder = reminderUseCase.toggleReminder(action.reminder)
            return action.copy(
                reminder = newReminder,
                state = resolveReminderChange(
                    action.reminder,
                    newReminder
                )
            )
        } catch (e: ReminderException) {
            // On failure the previous reminder is kept and only the state changes.
            return action.copy(
                state = ReminderActionState.Error(e)
            )
        }
    }
}
