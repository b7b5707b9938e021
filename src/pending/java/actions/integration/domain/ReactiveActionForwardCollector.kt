package actions.integration.domain

import kotlinx.coroutines.flow.FlowCollector
import ku.i0_2

/**
 * Accepts only Reactive updates but sends them into a channel typed for all updates.
 */
class ReactiveActionForwardCollector(private val channel: i0_2<ActionsUseCase.ActionUpdate>) : FlowCollector<ActionsUseCase.ActionUpdate.Reactive> {
    override suspend fun emit(value: ActionsUseCase.ActionUpdate.Reactive) {
        channel.p(value)
    }
}
