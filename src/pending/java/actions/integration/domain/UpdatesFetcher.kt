package actions.integration.domain

import actions.Action2
import actions.ActionRegistry
import actions.ActionSource
import actions.ActionType
import es.r_2

/**
 * Merges the update streams of every source registered for the given types.
 */
open class UpdatesFetcher(
    protected open val actionsRegistry: ActionRegistry
) {

    private fun getUpdates(
        source: ActionSource
    ) = source.getUpdates()

    open fun fetchUpdates(
        actionTypes: Set<ActionType>
    ): r_2<Action2> {
        // Unregistered types and types without a source are silently skipped, so an empty type set
        // yields no updates.
        return r_2.c0(
            actionTypes
                .map { actionsRegistry.find(it)?.source }
                .filterNotNull()
        )
            .T { getUpdates(it) }
    }

}
