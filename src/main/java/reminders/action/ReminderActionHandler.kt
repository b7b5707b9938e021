/*
 * Builds the reminder's view binder, snackbar handler, toggle use case and model source lazily,
 * each from its own calls to the component. Each lazy object calls createStrings or createConfig
 * for itself instead of sharing one result. The four public getters only force their lazy, so
 * reading a getter is what first builds its object.
 */
package reminders.action

import action.ActionViewFactory
import action.SnackbarActionHandler
import action3.ActionEntry
import action3.ActionHandler
import action3.ActionHandler2
import action3.ActionSource
import action3.ActionType
import action3.ActionViewBinder
import android.content.Context
import app.reminder3.ReminderActionUseCase
import reminderaction.ReminderActionType
import reminders.feature.ReminderComponent

/**
 * The session reminder's entry in the action registry: its view binder, snackbar handler, toggle
 * use case and source, each built from the reminder component on first use.
 */
open class ReminderActionHandler(
    private val context: Context,
    private val component: ReminderComponent
) : ActionEntry<ReminderActionModel> {
    override val type: ActionType = ReminderActionType

    /**
     * Kotlin's lazy is synchronized by default, so once an object is built, every later read from
     * any thread returns that same instance.
     */
    private val binder = lazy { ActionViewFactory(context, component.createStrings()) }
    private val snackbar = lazy { SnackbarActionHandler(component.createConfig(), component.createStrings()) }
    private val useCase = lazy {
        ReminderActionUseCase(component.createInteractor(), component.createConfig(), component.createStrings())
    }
    /**
     * provideManager is called only when modelMapper is first read, not when the handler is
     * constructed.
     */
    private val source = lazy { ReminderActionSource(component.provideManager()) }

    override val viewFactory: ActionViewBinder<ReminderActionModel> get() = binder.value
    override val actionHandler: ActionHandler<ReminderActionModel> get() = snackbar.value
    override val actionHandler2: ActionHandler2<ReminderActionModel> get() = useCase.value
    override val modelMapper: ActionSource<ReminderActionModel> get() = source.value
}
