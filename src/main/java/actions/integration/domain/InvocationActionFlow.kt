/*
 * Each collect call collects the source Action2 flow anew through an InvocationActionCollector, so
 * every source item reaches the collector as a timestamped Invocation update.
 */
package actions.integration.domain

import action3.Action2
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class InvocationActionFlow(private val invocationFlow: Flow<Action2>, private val actionsUseCase: ActionsUseCase<*>) : Flow<ActionsUseCase.ActionUpdate.Invocation> {
    override suspend fun collect(collector: FlowCollector<ActionsUseCase.ActionUpdate.Invocation>) {
        invocationFlow.collect(InvocationActionCollector(collector, actionsUseCase))
    }
}
