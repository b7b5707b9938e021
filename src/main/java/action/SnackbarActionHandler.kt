/*
 * Shows a long snackbar for reminder actions whose state carries a message, then passes the action
 * on to the callback. canHandle and handle both test for the Message state, and showSnackbar does
 * the display and the callback.
 */
package action

import android.app.Activity
import app.reminder3.ReminderConfig
import action3.ActionHandler
import reminder.strings.ReminderStrings
import reminders.action.ReminderActionModel
import reminderstate.ReminderActionState
import messages.MessageView
import snackbar.SnackbarBuilder

/**
 * Handles snackbars with a message body.
 */
open class SnackbarActionHandler(
  private val config: ReminderConfig,
  private val semantics: ReminderStrings
) : ActionHandler<ReminderActionModel> {

  override fun canHandle(action: ReminderActionModel): Boolean {
    return action.state is ReminderActionState.Message
  }

  override fun handle(
    activity: Activity,
    action: ReminderActionModel,
    callback: (ReminderActionModel) -> Unit
  ) {
    super.handle(activity, action, callback)
    if (action.state is ReminderActionState.Message) {
      showSnackbar(action, action.state, callback)
    }
  }

  protected open fun showSnackbar(
    action: ReminderActionModel,
    state: ReminderActionState.Message,
    callback: (ReminderActionModel) -> Unit
  ) {
    // A null or empty message shows nothing, but the callback below still runs, so the caller is
    // notified either way.
    state.message?.takeIf { it.isNotEmpty() }?.let {
      SnackbarBuilder.create()
          .message(state.message)
          .duration(MessageView.ToastDuration.LONG)
          .show()
    }
    callback(action)
  }
}
