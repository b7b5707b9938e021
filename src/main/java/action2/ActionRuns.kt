package action2

import action3.Action2
import action3.ActionEntry
import action3.ActionRegistry
import action3.ActionStyle
import android.app.Activity
import app.ui.element.create
import viewdefinition.ActionElementViewDefinition

/**
 * Hands the action to its registered handler when that handler takes it; true when it did.
 */
@Suppress("UNCHECKED_CAST")
fun runIfSupported(registry: ActionRegistry, activity: Activity, action: Action2, callback: (Action2) -> Unit): Boolean {
    val handler = (registry.getProvider(action.type) as? ActionEntry<Action2>)?.actionHandler ?: return false
    if (!handler.canHandle(action)) return false
    handler.handle(activity, action, callback)
    return true
}

/**
 * The view definition of the action in the given style, from its registered binder; the plain
 * default definition for a type with no entry.
 */
@Suppress("UNCHECKED_CAST")
fun createViewModel(registry: ActionRegistry, presentationType: ActionStyle, action: Action2): ActionElementViewDefinition =
    (registry.getProvider(action.type) as? ActionEntry<Action2>)?.viewFactory?.createView(action, presentationType)
        ?: create(action, presentationType)
