package actions.integration.domain

import actions.Action2
import actions.ActionInvoker
import actions.ActionRegistry
import es.r_2

/**
 * Types whose registered handler is not an ActionInvoker fail the same way as types never
 * registered.
 */
open class ActionInvocationUseCase(
    protected open val actionsRegistry: ActionRegistry
) {

    // Types without a registered handler that can invoke actions count as unknown
    open fun execute(action: Action2): r_2<Action2> {
        // A missing registration and a non-invoking handler both fall through to the same error
        // result.
        return (actionsRegistry
            .find(action.type)
            ?.handler as? ActionInvoker)
            ?.invoke(action)
        ?:
            r_2.N(
                IllegalArgumentException("Unknown action")
            )
    }

}
