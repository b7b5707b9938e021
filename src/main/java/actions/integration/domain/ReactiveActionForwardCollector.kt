/*
 * Sends each Reactive update into a channel typed for all ActionUpdate kinds, so it can share one
 * channel with other updates.
 */
package actions.integration.domain

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.channels.SendChannel

class ReactiveActionForwardCollector(private val channel: SendChannel<ActionsUseCase.ActionUpdate>) : FlowCollector<ActionsUseCase.ActionUpdate.Reactive> {
    override suspend fun emit(value: ActionsUseCase.ActionUpdate.Reactive) {
        channel.send(value)
    }
}
