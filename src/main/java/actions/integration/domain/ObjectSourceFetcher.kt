/*
 * Asks the model mapper of each requested action type for the actions of a list of objects and
 * merges the resulting lists into one stream, so one mapper's failure never cuts off the others.
 */
package actions.integration.domain

import action3.Action2
import action3.ActionRegistry
import action3.ActionSource
import action3.ActionType
import com.pritelor.core.model.ObjectIdentifier
import io.reactivex.Observable
import io.reactivex.ObservableSource

open class ObjectSourceFetcher(
    protected open val actionsRegistry: ActionRegistry
) {

    private fun asList(
        list: List<Action2>
    ) = list

    // A failing source yields an empty list instead of ending the stream
    private fun fetchObjectsFromSource(
        objectIdentifiers: List<ObjectIdentifier>,
        source: ActionSource<*>
    ): ObservableSource<List<Action2>> {
        return source
            .toActions(objectIdentifiers)
            .map { asList(it) }
            .onErrorReturnItem(emptyList())
    }

    /**
     * flatMap subscribes to every mapper's stream together, so lists arrive in the order the
     * mappers emit them rather than the set's order; types with no provider or no mapper are
     * dropped before any mapper is asked, and an empty set gives a stream that completes at once.
     */
    open fun fetchObjectSources(
        actionTypes: Set<ActionType>,
        objectIdentifiers: List<ObjectIdentifier>
    ): Observable<List<Action2>> {
        return Observable.fromIterable(
            actionTypes
                .map { actionsRegistry.getProvider(it)?.modelMapper }
                .filterNotNull()
        )
            .flatMap { fetchObjectsFromSource(objectIdentifiers, it) }
    }

}
