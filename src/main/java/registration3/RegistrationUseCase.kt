package registration3

import app.registration.sync.RegistrationOverlapChecker
import app.registration.sync.RegistrationRepository
import app.registration3.RegistrationSemantics
import feature.registration.RegistrationStringsProvider
import registration4.ConflictingRegistrationException
import registration4.ConflictingRegistrations
import registration4.Registration
import registration4.RegistrationActionException
import registration4.RegistrationFailedException
import registration4.RegistrationRepository.Feature
import registration4.RegistrationStatus

/**
 * Registering for a session and leaving it: a free seat, a waitlist or an invitation is taken, a
 * seat or waitlist place held is given up. Sessions that overlap one being taken are a conflict:
 * offered as a drop/swap where the service resolves conflicts, refused where the app locks them.
 */
open class RegistrationUseCase(
    private val repository: RegistrationRepository,
    private val isLoggedIn: () -> Boolean,
    private val overlapChecker: RegistrationOverlapChecker,
    private val semantics: RegistrationSemantics,
    private val strings: RegistrationStringsProvider
) {
    /**
     * Applies a drop/swap the user confirmed; returns the registrations as the service left them.
     */
    open suspend fun checkRegistration(conflicts: ConflictingRegistrations): List<Registration> {
        requireLogin(conflicts.add.firstOrNull())
        return repository.syncRegistrations(conflicts)
    }

    /**
     * Toggles the registration and returns it as the service left it, e.g. WaitListed when the
     * session was full.
     */
    open suspend fun updateRegistration(registration: Registration): Registration {
        requireLogin(registration)
        val joining = registration.status != RegistrationStatus.Registered &&
            registration.status != RegistrationStatus.WaitListed
        if (!joining) {
            return repository.saveRegistration(registration.copy(status = RegistrationStatus.NotRegistered))
        }
        val wanted = registration.copy(status = RegistrationStatus.Registered)
        val id = registration.objectIdentifier.id
        val registeredIds = repository.loadSessionIds().filter { it != id }
        val times = repository.loadRegistrationMap(id, registeredIds)
        val overlapping = overlapChecker.findConflictingRegistrations(
            registration.copy(status = RegistrationStatus.NotRegistered), times
        ).filter { it.status == RegistrationStatus.Registered || it.status == RegistrationStatus.WaitListed }
        if (overlapping.isNotEmpty()) {
            if (semantics.isLocalRegistrationConflictLock) {
                throw RegistrationFailedException(strings.conflictLockMessage)
            }
            if (repository.features.contains(Feature.ConflictResolution)) {
                throw ConflictingRegistrationException(
                    ConflictingRegistrations(listOf(wanted), overlapping.map { it.copy(status = RegistrationStatus.NotRegistered) })
                )
            }
        }
        return repository.saveRegistration(wanted)
    }

    private fun requireLogin(registration: Registration?) {
        if (!isLoggedIn()) {
            throw RegistrationActionException(registration, "User is not logged in")
        }
    }
}
