/*
 * Turns a reminder action into a view definition, choosing first by the action's state and then,
 * when a style is needed, by the reminder's status. createView sends an error with an unknown
 * status to the plain create helper and an idle action to a bare factory element. Every other
 * state gets a style from buildActionConfig and goes to one of two factory calls: loading uses the
 * context-free one, and anything else uses the context-aware one. Subclasses can override
 * buildActionConfig to change icons, labels or flags.
 */
package action

import android.content.Context
import app.reminder.ReminderStatus
import action3.ActionStyle
import action3.ActionViewBinder
import app.ui.element.create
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
    private val factory: ViewDefinitionFactory = ViewDefinitionFactory.factory
) : ActionViewBinder<ReminderActionModel> {

  override fun createView(action: ReminderActionModel, actionViewStyle: ActionStyle): ActionElementViewDefinition {
    // Only errors whose status is null take this path; an error with a known status falls through
    // and gets a styled element below.
    if (action.state is ReminderActionState.Error &&
        action.reminder.status == null) {
      // The reminder status is not known yet, so fall back to the default view.
      return create(action, actionViewStyle)
    } else if (action.state == ReminderActionState.Idle) {
      return factory.createElement(action, actionViewStyle)
    }

    // Built for both remaining branches, so loading and non-loading actions share the same
    // status-based style.
    val viewDefinitionStyle = buildActionConfig(action)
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
    return when (action.reminder.status) {
      ReminderStatus.ReminderOn -> {
        ViewDefinitionStyle(
            icon = ReminderFeatureIds.iconReminderOn,
            label = semantics.onLabel,
            enabled = true,
            active = true
        )
      }
      ReminderStatus.ReminderOff -> {
        ViewDefinitionStyle(
            icon = ReminderFeatureIds.iconReminderOff,
            label = semantics.offLabel,
            enabled = true,
            active = true
        )
      }
      // Null shares this branch, so an unknown status renders as disabled and inactive, and the
      // when stays exhaustive without an else.
      ReminderStatus.ReminderDisabled, null -> {
        ViewDefinitionStyle(
            icon = ReminderFeatureIds.iconReminderDisabled,
            label = semantics.disabledLabel,
            enabled = false,
            active = false
        )
      }
    }
  }
}
