package action

import android.content.Context
import app.reminder.ReminderStatus
import actions.ActionStyle
import actions.ActionViewBinder
import actionviews.ActionViewDefaults
import reminder.strings.ReminderStrings
import reminders.action.ReminderActionModel
import reminderresources.ReminderFeatureIds
import viewdefinition.ActionElementViewDefinition
import viewdefinition.ViewDefinitionFactory
import viewdefinition.ViewDefinitionStyle
import reminderstate.ReminderActionState

/**
 * [ActionViewFactory] builds and styles each [ReminderActionModel] depending on its semantics
 * and state of execution.
 */
open class ActionViewFactory(
    private val context: Context,
    private val semantics: ReminderStrings,
    private val factory: ViewDefinitionFactory = ViewDefinitionFactory.create()
) : ActionViewBinder<ReminderActionModel> {

  /**
   * Error with unknown status gives the empty default view; Idle skips styling; Loading and every
   * other state get a status-based style.
   */
  override fun bind(action: ReminderActionModel, actionViewStyle: ActionStyle): ActionElementViewDefinition {
    if (action.state is ReminderActionState.Error &&
        action.reminder.status == null) {
      // The reminder status is not known yet, so fall back to the default view.
      return ActionViewDefaults.createEmpty(action, actionViewStyle)
    } else if (action.state == ReminderActionState.Idle) {
      return factory.createElement(action, actionViewStyle)
    }

    val viewDefinitionStyle = buildActionConfig(action)
    // Only the non-loading path passes the context to the factory.
    return if (action.state is ReminderActionState.Loading) {
      factory.createActionElement(action, actionViewStyle, viewDefinitionStyle)
    } else {
      factory.createElementWithContext(context, action, actionViewStyle, viewDefinitionStyle)
    }
  }

  /**
   * Creates the [ViewDefinitionStyle] for this reminder's status.
   */
  protected open fun buildActionConfig(action: ReminderActionModel): ViewDefinitionStyle {
    // A null status is styled like ReminderDisabled, so the action shows disabled and cannot be
    // clicked.
    return when (action.reminder.status) {
      ReminderStatus.ReminderOn -> {
        ViewDefinitionStyle(
            iconDefId = ReminderFeatureIds.iconReminderOn,
            title = semantics.onLabel,
            enabled = true,
            clickable = true
        )
      }
      ReminderStatus.ReminderOff -> {
        ViewDefinitionStyle(
            iconDefId = ReminderFeatureIds.iconReminderOff,
            title = semantics.offLabel,
            enabled = true,
            clickable = true
        )
      }
      ReminderStatus.ReminderDisabled, null -> {
        ViewDefinitionStyle(
            iconDefId = ReminderFeatureIds.iconReminderDisabled,
            title = semantics.disabledLabel,
            enabled = false,
            clickable = false
        )
      }
    }
  }
}
