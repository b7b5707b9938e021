package actions.integration.domain

import kotlinx.coroutines.flow.FlowCollector
import ku.i0_2

class ActionForwardCollector(private val channel: i0_2<ActionsUseCase.ActionUpdate>) : FlowCollector<ActionsUseCase.ActionUpdate> {
    override suspend fun emit(value: ActionsUseCase.ActionUpdate) {
        // Every update is passed to the channel as is, with no filtering or reordering.
        channel.p(value)
    }
}
