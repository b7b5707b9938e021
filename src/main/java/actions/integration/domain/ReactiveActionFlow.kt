/*
 * Each collect call collects the source Action2 flow anew through a ReactiveActionCollector, so
 * every source item arrives as a timestamped Reactive update.
 */
package actions.integration.domain

import action3.Action2
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class ReactiveActionFlow(private val reactiveFlow: Flow<Action2>, private val actionsUseCase: ActionsUseCase<*>) : Flow<ActionsUseCase.ActionUpdate.Reactive> {
    override suspend fun collect(collector: FlowCollector<ActionsUseCase.ActionUpdate.Reactive>) {
        reactiveFlow.collect(ReactiveActionCollector(collector, actionsUseCase))
    }
}
