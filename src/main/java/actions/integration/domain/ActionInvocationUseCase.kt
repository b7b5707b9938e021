/*
 * Sends an action to the handler its type has in the registry and hands back that handler's
 * reactive result, or a failing stream when no usable handler exists.
 */
package actions.integration.domain

import action3.Action2
import action3.ActionHandler2
import action3.ActionRegistry
import io.reactivex.Observable

open class ActionInvocationUseCase(
    protected open val actionsRegistry: ActionRegistry
) {

    // Types without a registered handler that can invoke actions count as unknown
    open fun execute(action: Action2): Observable<Action2> {
        // The safe cast gives null when there is no provider, the provider has no handler, or the
        // handler is not an ActionHandler2, and every such case reaches the error below; the error
        // is emitted to subscribers, not thrown by execute.
        return (actionsRegistry
            .getProvider(action.type)
            ?.actionHandler2 as? ActionHandler2<Action2>)
            ?.handle(action)
        ?:
            Observable.error(
                IllegalArgumentException("Unknown action")
            )
    }

}
