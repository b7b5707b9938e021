/*
 * Sends a fresh request holder to the repository's remote actor and suspends until its deferred
 * completes. An exception from send or await comes back as a failed Result.
 */
package app.registration.sync

import registration4.Registration
import kotlinx.coroutines.CoroutineScope

/**
 * Fetches remote registrations and returns them as a Result.
 */
internal class RemoteRegistrationsFetch(
    private val repository: RegistrationRepository
) : suspend (CoroutineScope) -> Result<List<Registration>> {

    override suspend fun invoke(scope: CoroutineScope): Result<List<Registration>> {

        val request = RegistrationRepository.DeferredHolder()

        return repository.runCatching {

            remoteActor.send(request)

            request.deferred.await()

        }

    }

}
