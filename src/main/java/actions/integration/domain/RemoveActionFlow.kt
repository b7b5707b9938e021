/*
 * Maps each upstream id set to one Removed update, one-to-one and in order; empty sets are wrapped
 * too, since nothing here filters them.
 */
package actions.integration.domain

import com.pritelor.core.model.ObjectIdentifier
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class RemoveActionFlow(private val upstream: Flow<Set<ObjectIdentifier>>) : Flow<ActionsUseCase.ActionUpdate.Removed> {
    override suspend fun collect(collector: FlowCollector<ActionsUseCase.ActionUpdate.Removed>) {
        upstream.collect { removedIds ->
            collector.emit(ActionsUseCase.ActionUpdate.Removed(removedIds))
        }
    }
}
