/*
 * A flow collector that sends each registration on to the channel only the first time it enters
 * the shared keys set, through emitConflicts.
 */
package app.registration.sync

import registration4.Registration
import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.flow.FlowCollector

class RegistrationConflictCollectorCopy(
    private val channel: SendChannel<Registration>,
    private val keys: MutableSet<Registration>
) : FlowCollector<Registration> {
    override suspend fun emit(value: Registration) {
        emitConflicts(channel, keys, value)
    }
}
