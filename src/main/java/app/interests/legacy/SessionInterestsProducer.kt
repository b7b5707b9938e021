/*
 * Sends session interests into a shared channel. It takes the identifiers listed under the
 * "session" key, reads their live states from the legacy source, and forwards each one through a
 * private emitter.
 */
package app.interests.legacy

import com.pritelor.core.model.ObjectIdentifier
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.flow.FlowCollector

class SessionInterestsProducer(
    private val map: Map<String, List<ObjectIdentifier>>,
    private val source: LegacyInterestsSource,
    private val channel: SendChannel<Interest>
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // Other keys are ignored, and with no "session" entry nothing is sent. Collection lasts as
        // long as the database observables keep the combined flow open.
        map["session"]?.let { identifiers ->
            source.asSessionInterests(identifiers, "session")
                .collect(SessionInterestsEmitter(channel))
        }
    }
}

private class SessionInterestsEmitter(
    private val channel: SendChannel<Interest>
) : FlowCollector<Interest> {
    override suspend fun emit(value: Interest) {
        channel.send(value)
    }
}
