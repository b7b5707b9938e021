/*
 * Turns RegistrationRepository data into RegistrationActionModel actions. toActions streams the
 * requested registrations as Loading and batches them into lists. loadAction follows the
 * repository's distinct registrations. parseAction fetches a single id while blocking the caller.
 * toAction builds an Idle placeholder without touching the repository.
 */
package app.registration.action

import action3.ActionSource
import com.pritelor.core.model.ObjectIdentifier
import io.reactivex.Observable
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.asFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.rx2.asObservable
import registration4.Registration
import registration4.RegistrationException as RegistrationFailure
import app.registration.sync.RegistrationRepository
import app.registration2.RegistrationState

open class RegistrationActionSource(
        private val registrationRepository: RegistrationRepository
) : ActionSource<RegistrationActionModel> {

    override fun toActions(ids: List<ObjectIdentifier>): Observable<List<RegistrationActionModel>> {
        val flow: Flow<RegistrationActionModel> = registrationRepository.getRegistrations(ids.toSet())
            .map {
                RegistrationActionModel(it, RegistrationState.Loading)
            }
            .catch { error ->
                // On failure every requested identifier is reported with the error.
                val errorActions = ids.asFlow()
                    .map {
                        // Builds a placeholder registration from the identifier alone, because no
                        // fetched data is available after the failure.
                        Registration(it)
                    }
                    .map {
                        RegistrationActionModel(it, RegistrationState.Error(error))
                    }
                // Ids that were already emitted as Loading before the failure are emitted again
                // here as Error.
                emitAll(errorActions)
            }
        // A list is emitted every 400 ms, or as soon as it holds 1000 items. If 2500 items arrive
        // at once, the lists are 1000, 1000 and then 500. Empty time windows are dropped.
        return flow
            .asObservable()
            .buffer(400L, TimeUnit.MILLISECONDS, 1000)
            .filter { it.isNotEmpty() }
    }

    /**
     * The state is always Loading, so distinctUntilChanged drops only consecutive registrations
     * that compare equal.
     */
    override fun loadAction(): Observable<RegistrationActionModel> {
        return registrationRepository.distinctRegistrations().map { registration ->
            RegistrationActionModel(registration, RegistrationState.Loading)
        }.distinctUntilChanged()
    }

    /**
     * Blocks the calling thread until the fetch returns. A null result becomes Error(null), and a
     * RegistrationFailure becomes Error(error). Any other exception propagates to the caller.
     */
    @Throws(InterruptedException::class)
    override fun parseAction(id: ObjectIdentifier): RegistrationActionModel {
        return runBlocking {
            try {
                val registration = repository.fetchRegistration(id)
                registration?.let {
                    RegistrationActionModel(it, RegistrationState.Loading)
                } ?: RegistrationActionModel(Registration(id), RegistrationState.Error(null))
            } catch (error: RegistrationFailure) {
                RegistrationActionModel(Registration(id), RegistrationState.Error(error))
            }
        }
    }

    override fun toAction(id: ObjectIdentifier): RegistrationActionModel {
        return RegistrationActionModel(Registration(id), RegistrationState.Idle)
    }

    protected val repository get() = registrationRepository
}
