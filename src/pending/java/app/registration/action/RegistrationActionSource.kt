package app.registration.action

import action3.ActionSource
import com.pritelor.core.model.ObjectIdentifier
import es.r_2
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.asFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.runBlocking
import ou.f
import registration4.Registration
import registration.RegistrationFailure
import app.registration.sync.RegistrationRepository
import app.registration2.RegistrationState

open class RegistrationActionSource(
        private val registrationRepository: RegistrationRepository
) : ActionSource<RegistrationActionModel> {

    /**
     * An empty identifier list still queries the repository with an empty set.
     */
    override fun getActions(objectIdentifiers: List<ObjectIdentifier>): r_2<List<RegistrationActionModel>> {
        val flow: Flow<RegistrationActionModel> = registrationRepository.getRegistrations(objectIdentifiers.toSet())
            .map {
                RegistrationActionModel(it, RegistrationState.Loading)
            }
            .catch { error ->
                // On failure every requested identifier is reported with the error.
                val empty = objectIdentifiers.asFlow()
                    .map {
                        Registration(it)
                    }
                    .map {
                        RegistrationActionModel(it, RegistrationState.Error(error))
                    }
                emitAll(empty)
            }
        // Batches items by 400 ms or 1000 items, whichever comes first, and drops empty batches.
        return flow
            .f()
            .h(400L, TimeUnit.MILLISECONDS, 1000)
            .P { it.isNotEmpty() }
    }

    override fun getActionStream(): r_2<RegistrationActionModel> {
        return registrationRepository.distinctRegistrations().i0 { registration ->
            RegistrationActionModel(registration, RegistrationState.Loading)
        }.D()
    }

    @Throws(InterruptedException::class)
    override fun getAction(objectIdentifier: ObjectIdentifier): RegistrationActionModel? {
        // Blocks the calling thread until the repository call finishes.
        return runBlocking {
            try {
                val registration = repository.fetchRegistration(objectIdentifier)
                registration?.let {
                    RegistrationActionModel(it, RegistrationState.Loading)
                } ?: RegistrationActionModel(Registration(objectIdentifier), RegistrationState.Error(null))
            } catch (error: RegistrationFailure) {
                RegistrationActionModel(Registration(objectIdentifier), RegistrationState.Error(error))
            }
        }
    }

    /**
     * Idle state with a bare Registration, used when no data has been loaded.
     */
    override fun getDefaultAction(objectIdentifier: ObjectIdentifier): RegistrationActionModel {
        return RegistrationActionModel(Registration(objectIdentifier), RegistrationState.Idle)
    }

    protected val repository get() = registrationRepository
}
