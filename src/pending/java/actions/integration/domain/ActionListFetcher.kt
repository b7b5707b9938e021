package actions.integration.domain

import actions.Action2
import actions.ActionRegistry
import actions.ActionSource
import actions.ActionType
import com.pritelor.core.model.ObjectIdentifier
import es.r_2
import es.z_2

/**
 * Each action type is resolved through the registry, and types with no registration or no source
 * are dropped rather than failing the whole fetch.
 */
open class ActionListFetcher(
    protected open val actionsRegistry: ActionRegistry
) {

    private fun actionForObject(
        objectIdentifier: ObjectIdentifier,
        source: ActionSource
    ) = source.getAction(objectIdentifier)

    open fun fetchActions(
        actionTypes: Set<ActionType>,
        objectIdentifier: ObjectIdentifier
    ): z_2<List<Action2>> {
        // Duplicate sources stay in the list, so one source may be asked twice for the same
        // object.
        return r_2.c0(
            actionTypes.map { actionsRegistry.find(it)?.source }
                .filterNotNull()
        )
            .i0 { actionForObject(objectIdentifier, it) }
            .Z0()
    }

}
