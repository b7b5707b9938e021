/*
 * Forwards each collected Interest into a SendChannel, suspending until the channel accepts it.
 */
package app.interests.legacy

import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.flow.FlowCollector

class FavoriteInterestEmitter(
    private val channel: SendChannel<Interest>
) : FlowCollector<Interest> {
    override suspend fun emit(value: Interest) {
        channel.send(value)
    }
}
