/*
 * Sends each collected update into the given channel, suspending while the channel cannot take it
 * and failing if it is closed.
 */
package actions.integration.domain

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.channels.SendChannel

class ActionForwardCollector(private val channel: SendChannel<ActionsUseCase.ActionUpdate>) : FlowCollector<ActionsUseCase.ActionUpdate> {
    override suspend fun emit(value: ActionsUseCase.ActionUpdate) {
        channel.send(value)
    }
}
