/*
 * Relays every update it collects straight into the channel; send suspends under backpressure and
 * throws once the channel is closed.
 */
package actions.integration.domain

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.channels.SendChannel

class ActionPassCollector(private val channel: SendChannel<ActionsUseCase.ActionUpdate>) : FlowCollector<ActionsUseCase.ActionUpdate> {
    override suspend fun emit(value: ActionsUseCase.ActionUpdate) {
        channel.send(value)
    }
}
