package actions.integration.domain

import actions.Action2
import actions.ActionRegistry
import actions.ActionSource
import actions.ActionType
import com.pritelor.core.model.ObjectIdentifier
import es.r_2
import es.v_2

/**
 * Queries every source registered for the requested types with the same identifier list.
 */
open class ObjectSourceFetcher(
    protected open val actionsRegistry: ActionRegistry
) {

    private fun asList(
        list: List<Action2>
    ) = list

    // A failing source yields an empty list instead of ending the stream
    private fun fetchObjectsFromSource(
        objectIdentifiers: List<ObjectIdentifier>,
        source: ActionSource
    ): v_2<List<Action2>> {
        return source
            .getActions(objectIdentifiers)
            .i0 { asList(it) }
            .w0(emptyList())
    }

    open fun fetchObjectSources(
        actionTypes: Set<ActionType>,
        objectIdentifiers: List<ObjectIdentifier>
    ): r_2<List<Action2>> {
        // Types that resolve to no source are skipped, so an empty or fully unknown type set
        // yields no lists at all.
        return r_2.c0(
            actionTypes
                .map { actionsRegistry.find(it)?.source }
                .filterNotNull()
        )
            .T { fetchObjectsFromSource(objectIdentifiers, it) }
    }

}
