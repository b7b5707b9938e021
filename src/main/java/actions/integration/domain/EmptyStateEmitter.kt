/*
 * Emits exactly one empty identifier-to-actions map into the given collector and returns; it emits
 * nothing else and keeps no state.
 */
package actions.integration.domain

import action3.Action2
import com.pritelor.core.model.ObjectIdentifier
import kotlinx.coroutines.flow.FlowCollector

internal class EmptyStateEmitter : suspend (FlowCollector<Map<ObjectIdentifier, Iterable<Action2?>>>) -> Unit {
    override suspend fun invoke(collector: FlowCollector<Map<ObjectIdentifier, Iterable<Action2?>>>) {
        collector.emit(emptyMap())
    }
}
