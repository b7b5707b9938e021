package action2

import action3.Action2
import action3.ActionEntry
import action3.ActionRegistry

/**
 * True when the registry holds an entry for the action's type whose handler takes the action.
 */
@Suppress("UNCHECKED_CAST")
fun canHandle(registry: ActionRegistry, action: Action2): Boolean =
    (registry.getProvider(action.type) as? ActionEntry<Action2>)?.actionHandler?.canHandle(action) ?: false
