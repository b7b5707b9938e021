/*
 * Builds one action for a single object from each requested action type whose registry provider
 * has a model mapper, and returns all of them together as one list.
 */
package actions.integration.domain

import action3.Action2
import action3.ActionRegistry
import action3.ActionSource
import action3.ActionType
import com.pritelor.core.model.ObjectIdentifier
import io.reactivex.Observable
import io.reactivex.Single

open class ActionListFetcher(
    protected open val actionsRegistry: ActionRegistry
) {

    private fun actionForObject(
        objectIdentifier: ObjectIdentifier,
        source: ActionSource<*>
    ) = source.toAction(objectIdentifier)

    open fun fetchActions(
        actionTypes: Set<ActionType>,
        objectIdentifier: ObjectIdentifier
    ): Single<List<Action2>> {
        // Types with no provider or no mapper are dropped before any action is built; toList emits
        // a single list in the set's iteration order, and an empty set gives an empty list.
        return Observable.fromIterable(
            actionTypes.map { actionsRegistry.getProvider(it)?.modelMapper }
                .filterNotNull()
        )
            .map<Action2> { actionForObject(objectIdentifier, it) }
            .toList()
    }

}
