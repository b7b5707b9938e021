package actions.integration.domain

import kotlinx.coroutines.flow.FlowCollector
import ku.c0_2

class ListForwardingCollector(private val channel: c0_2<List<*>>) : FlowCollector<List<*>> {
    override suspend fun emit(value: List<*>) {
        // Forwards every list unchanged, including empty ones.
        channel.p(value)
    }
}
