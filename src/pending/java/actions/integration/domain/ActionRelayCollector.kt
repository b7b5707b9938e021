package actions.integration.domain

import kotlinx.coroutines.flow.FlowCollector
import ku.i0_2

class ActionRelayCollector(private val channel: i0_2<ActionsUseCase.ActionUpdate>) : FlowCollector<ActionsUseCase.ActionUpdate> {
    override suspend fun emit(value: ActionsUseCase.ActionUpdate) {
        // Forwards each update unchanged, in the order upstream emits them.
        channel.p(value)
    }
}
