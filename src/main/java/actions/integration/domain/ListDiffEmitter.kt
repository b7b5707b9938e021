/*
 * Per call, combines the snapshot with the current identifier-to-actions map through the
 * snapshot's mergeActions and emits that single result to the given list collector; it emits once
 * and keeps no state between calls.
 */
package actions.integration.domain

import action3.Action2
import com.pritelor.core.model.ObjectIdentifiable
import com.pritelor.core.model.ObjectIdentifier
import kotlinx.coroutines.flow.FlowCollector

internal class ListDiffEmitter :
    suspend (FlowCollector<List<*>>, Map<ObjectIdentifier, Iterable<Action2?>>, ActionsUseCase.ActionSnapshot<ObjectIdentifiable>) -> Unit {
    override suspend fun invoke(
        collector: FlowCollector<List<*>>,
        actionsMap: Map<ObjectIdentifier, Iterable<Action2?>>,
        snapshot: ActionsUseCase.ActionSnapshot<ObjectIdentifiable>
    ) {
        val diffs = snapshot.mergeActions(actionsMap)
        collector.emit(diffs)
    }
}
