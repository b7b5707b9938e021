package actions.integration.domain

import com.pritelor.core.model.ObjectIdentifier
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

// Passes on only the sets of the upstream flow that are not empty
class NonEmptySetFlow(private val upstream: Flow<Set<ObjectIdentifier>>) : Flow<Set<ObjectIdentifier>> {
    /**
     * Empty sets are dropped, so a downstream stage never emits a removal with no ids.
     */
    override suspend fun collect(collector: FlowCollector<Set<ObjectIdentifier>>) {
        upstream.collect { ids ->
            if (ids.isNotEmpty()) {
                collector.emit(ids)
            }
        }
    }
}
