/*
 * Merges the update streams from the model mappers of the requested action types into a single
 * stream of actions.
 */
package actions.integration.domain

import action3.Action2
import action3.ActionRegistry
import action3.ActionSource
import action3.ActionType
import io.reactivex.Observable

open class UpdatesFetcher(
    protected open val actionsRegistry: ActionRegistry
) {

    private fun getUpdates(
        source: ActionSource<*>
    ) = source.loadAction()

    open fun fetchUpdates(
        actionTypes: Set<ActionType>
    ): Observable<Action2> {
        // Types lacking a provider or mapper are skipped; unlike ObjectSourceFetcher, no error is
        // caught here, so a failure in any mapper's stream ends the merged stream.
        return Observable.fromIterable(
            actionTypes
                .map { actionsRegistry.getProvider(it)?.modelMapper }
                .filterNotNull()
        )
            .flatMap<Action2> { getUpdates(it) }
    }

}
