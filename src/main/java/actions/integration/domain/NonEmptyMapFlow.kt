package actions.integration.domain

import action3.Action2
import com.pritelor.core.model.ObjectIdentifier
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

// Passes on only the maps of the upstream flow that are not empty
class NonEmptyMapFlow(private val upstream: Flow<Map<ObjectIdentifier, Iterable<Action2?>>>) : Flow<Map<ObjectIdentifier, Iterable<Action2?>>> {
    /**
     * Empty maps are dropped, so a downstream collector never sees an update with no ids in it.
     */
    override suspend fun collect(collector: FlowCollector<Map<ObjectIdentifier, Iterable<Action2?>>>) {
        upstream.collect { map ->
            if (map.isNotEmpty()) {
                // Emits the same map instance received from upstream, not a filtered copy.
                collector.emit(map)
            }
        }
    }
}
