/*
 * Sends each emitted list into the producer scope's channel, suspending until the channel accepts
 * it.
 */
package actions.integration.domain

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.channels.ProducerScope

class ListForwardingCollector(private val channel: ProducerScope<List<*>>) : FlowCollector<List<*>> {
    override suspend fun emit(value: List<*>) {
        channel.send(value)
    }
}
