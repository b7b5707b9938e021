package actions.integration.domain

import com.pritelor.core.model.ObjectIdentifier
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Emits the changed ids of each snapshot, skipping snapshots that have none.
 */
class MappedFlow(private val upstream: Flow<ActionsUseCase.ActionSnapshot<*>>) : Flow<Set<ObjectIdentifier>> {

    /**
     * The upstream is collected anew on each collect, and snapshots are passed through in order.
     */
    override suspend fun collect(collector: FlowCollector<Set<ObjectIdentifier>>) {
        upstream.collect { snapshot ->
            val changedIds = snapshot.changedIds
            // A null changedIds means the snapshot carries no change, so nothing is emitted for
            // it.
            if (changedIds != null) {
                collector.emit(changedIds)
            }
        }
    }
}
