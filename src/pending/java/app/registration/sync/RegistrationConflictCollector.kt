package app.registration.sync

import registration4.Registration
import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.flow.FlowCollector

class RegistrationConflictCollector(
    private val channel: SendChannel<Registration>,
    private val keys: Set<String>
) : FlowCollector<Registration> {

    /**
     * Filtering against keys is done in emitConflicts; this collector only binds the channel and
     * key set.
     */
    override suspend fun emit(value: Registration) {
        emitConflicts(channel, keys, value)
    }
}
