/*
 * Closed set of registration flow states: three stateless singletons, plus data classes that carry
 * a message, an error or the conflicting registrations.
 */
package app.registration2

import registration4.ConflictingRegistrations

sealed class RegistrationState {
    object Idle : RegistrationState()
    object Loading : RegistrationState()
    object Completed : RegistrationState()
    data class Success(val message: String?) : RegistrationState()
    data class Error(val reason: Throwable?) : RegistrationState()
    data class Conflicted(val conflictingRegistrations: ConflictingRegistrations) : RegistrationState()
    data class ResolveConflict(val conflictingRegistrations: ConflictingRegistrations) : RegistrationState()
}
