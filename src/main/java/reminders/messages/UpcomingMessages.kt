package reminders.messages

import app.message.Message2
import app.registration.data2.RegistrationRepository
import io.reactivex.Observable

/**
 * fromMillis defaults to construction time, so the cutoff does not advance while the stream is
 * observed.
 */
open class UpcomingMessages(
    private val repository: RegistrationRepository,
    private val fromMillis: Long = System.currentTimeMillis()
) : MessageSource {

    /**
     * Emits again whenever the repository's tag list changes, filtered against the fixed
     * fromMillis.
     */
    override fun observeMessages(): Observable<List<Message2>> {
        return repository.tags
            .map(::filterMessages)
            .toObservable()
    }

    // Keeps messages that are not deleted and whose expiry, if set, lies after fromMillis
    private fun filterMessages(tags: List<Message2>) = tags.filter {
        // A message with no expiry is kept; one expiring exactly at fromMillis is dropped.
        !it.isDeleted() && it.getExpiry()?.time?.let { createdDate ->
            createdDate > fromMillis
        } ?: true
    }
}
