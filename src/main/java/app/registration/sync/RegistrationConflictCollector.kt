package app.registration.sync

import registration4.Registration
import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.flow.FlowCollector

class RegistrationConflictCollector(
    private val channel: SendChannel<Registration>,
    private val keys: MutableSet<Registration>
) : FlowCollector<Registration> {

    /**
     * Filtering against keys is done in emitConflicts; this collector only binds the channel and
     * key set.
     */
    override suspend fun emit(value: Registration) {
        emitConflicts(channel, keys, value)
    }
}

/**
 * Sends a registration on only once a pass: when the set of those already sent did not hold it.
 */
internal suspend fun emitConflicts(channel: SendChannel<Registration>, sent: MutableSet<Registration>, registration: Registration) {
    if (sent.add(registration)) {
        channel.send(registration)
    }
}
