/*
 * Wraps each incoming Action2 in a Reactive update stamped with the use case's nanoTime at
 * arrival, then emits it downstream in order.
 */
package actions.integration.domain

import action3.Action2
import kotlinx.coroutines.flow.FlowCollector

class ReactiveActionCollector(private val downstream: FlowCollector<ActionsUseCase.ActionUpdate.Reactive>, private val actionsUseCase: ActionsUseCase<*>) : FlowCollector<Action2> {
    override suspend fun emit(value: Action2) {
        val timestamp = actionsUseCase.nanoTime()
        downstream.emit(ActionsUseCase.ActionUpdate.Reactive(timestamp, value))
    }
}
