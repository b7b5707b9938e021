/*
 * Forwards every emitted registration to the channel without filtering, so emit suspends while
 * send waits for room.
 */
package app.registration.sync

import registration4.Registration
import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.flow.FlowCollector

class RegistrationsCollector(
    private val channel: SendChannel<Registration>
) : FlowCollector<Registration> {

    override suspend fun emit(value: Registration) {
        channel.send(value)
    }

}
