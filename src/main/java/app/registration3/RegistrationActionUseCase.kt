/*
 * Turns one registration action into a stream of updated action models for the caller to observe,
 * wrapping a coroutine flow as an RxJava Observable so nothing runs until it is subscribed. handle
 * settles some states at once, otherwise it marks the action Completed and then asks the
 * registration use case to either update one registration or check a set of conflicting ones. Each
 * outcome or thrown exception becomes a Success, Error or Conflicted state, with message text
 * taken from the injected RegistrationSemantics. The protected open helpers hold the result and
 * message rules so subclasses can change them.
 */
package app.registration3

import io.reactivex.Observable
import kotlinx.coroutines.rx2.asObservable
import app.registration.action.RegistrationActionModel
import registration4.ConflictingRegistrationException as ConflictException
import registration4.ConflictingRegistrations
import registration4.DataAccessException
import registration4.Registration
import registration4.RegistrationActionException
import registration4.RegistrationException
import registration4.RegistrationFailedException as RegistrationLockedException
import registration4.RegistrationStatus
import registration4.RemoteRegistrationException
import app.registration.model.Venue2
import app.registration2.RegistrationState
import action3.ActionHandler2
import kotlinx.coroutines.flow.flow
import registration3.RegistrationUseCase

open class RegistrationActionUseCase(
    private val config: RegistrationSemantics,
    private val registrationUseCase: RegistrationUseCase
) : ActionHandler2<RegistrationActionModel> {
    override fun handle(action: RegistrationActionModel): Observable<RegistrationActionModel> {
        return flow {
            // Idle actions and CannotRegister registrations are echoed back unchanged; Error and
            // Success are reset to Loading. Every other state yields null and falls through to
            // real work.
            val previousAction = when {
                action.state is RegistrationState.Idle -> action
                action.registration.status == RegistrationStatus.CannotRegister -> action
                action.state is RegistrationState.Error -> action.copy(state = RegistrationState.Loading)
                action.state is RegistrationState.Success -> action.copy(state = RegistrationState.Loading)
                else -> null
            }

            // The early return ends the flow after one emission, so no remote call is made for
            // these states.
            if (previousAction != null) {
                emit(previousAction)
                return@flow
            }

            // A Mandatory registration is answered locally with the mandatory message and never
            // reaches the use case.
            if (action.registration.status == RegistrationStatus.Mandatory) {
                emit(
                    action.copy(
                        state = RegistrationState.Success(config.mandatoryMessage)
                    )
                )
                return@flow
            }

            when (action.state) {
                is RegistrationState.ResolveConflict -> {
                    (action.state.conflictingRegistrations.remove + action.state.conflictingRegistrations.add)
                        .forEach {
                            // Every registration in the conflict is first reported as Completed,
                            // before the check runs, so observers see the pending items closed
                            // even if the check then fails.
                            emit(
                                RegistrationActionModel(
                                    it,
                                    RegistrationState.Completed
                                )
                            )
                        }


                    val nextActions = resolveConflicts(action, action.state.conflictingRegistrations)

                    nextActions.forEach { emit(it) }
                }
                else -> {
                    // Completed is emitted before the suspending update, so it always precedes the
                    // result model.
                    emit(action.copy(state = RegistrationState.Completed))

                    val nextAction = resolveAction(action)

                    emit(nextAction)
                }
            }
        }.asObservable()
    }

    protected open fun conflictResults(
        action: RegistrationActionModel,
        conflictingRegistrations: ConflictingRegistrations,
        e: Exception
    ): List<RegistrationActionModel> {
        // Removals come before additions, the same order handle used for the Completed emissions.
        // A registration equal to the action's own gets the real exception; equality decides the
        // match.
        return (conflictingRegistrations.remove + conflictingRegistrations.add)
            .map { registration ->
                if (action.registration == registration) {
                    action.copy(state = RegistrationState.Error(e))
                } else {
                    // The other registrations of the conflict only get a generic error
                    RegistrationActionModel(registration, RegistrationState.Error(Throwable()))
                }
            }
    }

    protected open fun previousRegistrationConflict(previousRegistration: Registration, newRegistration: Registration): RegistrationState {
        // An unchanged registration after the check is treated as a failure. Any other result
        // means the swap took effect.
        return if (previousRegistration == newRegistration) {
            RegistrationState.Error(
                RegistrationException(
                    previousRegistration,
                    config.failureMessage
                )
            )
        } else {
            RegistrationState.Success(config.dropSwapSuccessMessage)
        }
    }

    protected open fun conflictResultForStatus(
        previousRegistration: Registration,
        newRegistration: Registration
    ): RegistrationState {
        // The same equality test as above: if the update returned what was sent, nothing changed
        // and the failure message is used.
        if (previousRegistration == newRegistration) {
            return RegistrationState.Error(
                RegistrationException(
                    previousRegistration,
                    config.failureMessage
                )
            )
        }
        // The message depends on the status the server returned, not on the one requested. For
        // example, sending NotRegistered and getting back Registered gives addSuccessMessage.
        // Statuses not listed give null and fall to the error branch.
        val message = when (newRegistration.status) {
            RegistrationStatus.WaitListAvailable -> config.addWaitlistMessage
            RegistrationStatus.WaitListed -> config.addWaitlistedMessage
            RegistrationStatus.Registered -> config.addSuccessMessage
            RegistrationStatus.NotRegistered, RegistrationStatus.Invited -> config.removeSuccessMessage
            RegistrationStatus.Mandatory -> config.mandatoryMessage
            else -> null
        }
        return if (message != null) {
            RegistrationState.Success(message)
        } else {
            RegistrationState.Error(RegistrationException(previousRegistration, config.failureMessage))
        }
    }

    protected open fun remoteExceptionResult(remoteException: RemoteRegistrationException): RegistrationState {
        // Message priority is the configured mapping for the remote code first, then the
        // exception's own non-empty message, then the generic failure message. The remote
        // exception is kept as the cause.
        val errorMessageMapping = config.errorMessageMapping
        return RegistrationState.Error(
            RegistrationException(
                remoteException.registration,
                if (errorMessageMapping.containsKey(
                        remoteException.remoteCode
                    )
                ) {
                    errorMessageMapping[remoteException.remoteCode]
                } else if (remoteException.message.isNullOrEmpty()) {
                    config.failureMessage
                } else {
                    remoteException.message
                },
                remoteException
            )
        )
    }

    open suspend fun resolveConflicts(
        action: RegistrationActionModel,
        conflictingRegistrations: ConflictingRegistrations
    ): List<RegistrationActionModel> {
        return try {
            // Results whose registrations are unchanged become Error states through
            // previousRegistrationConflict; the rest become Success with the swap message.
            val registrations = registrationUseCase.checkRegistration(conflictingRegistrations)

            // Registrations left unregistered by the check are not reported
            registrations
                .filter { it.status != RegistrationStatus.NotRegistered }
                .map {
                    RegistrationActionModel(
                        it,
                        previousRegistrationConflict(action.registration, it)
                    )
                }
        } catch (remoteException: RemoteRegistrationException) {
            // Catch clauses are tried in order and the first matching type wins, so an exception
            // that is also a later-listed type still gets the treatment of the earlier clause.
            conflictResults(action, conflictingRegistrations, remoteException)
        } catch (cannotRegisterException: RegistrationActionException) {
            // These two failures are reported on the action alone; the other registrations of the
            // conflict get no result model.
            listOf(action.copy(state = RegistrationState.Error(cannotRegisterException)))
        } catch (openRegistrationActivity: Venue2) {
            listOf(action.copy(state = RegistrationState.Error(openRegistrationActivity)))
        } catch (networkException: DataAccessException) {
            // Network failures, like remote ones, produce one result per conflicting registration
            // through conflictResults.
            conflictResults(action, conflictingRegistrations, networkException)
        } catch (registrationException: RegistrationException) {
            // A RegistrationException with a null or empty message is replaced by one with the
            // invited message, keeping the original cause but not the failure itself.
            val exception = registrationException.takeUnless { it.message.isNullOrEmpty() }
                ?: RegistrationException(
                    action.registration,
                    config.failureMessage,
                    registrationException.cause
                )

            conflictResults(action, conflictingRegistrations, exception)
        } catch (other: Exception) {
            // Any other exception is wrapped with the failure message and the original as cause,
            // so callers always receive a RegistrationException for the conflict.
            conflictResults(
                action,
                conflictingRegistrations,
                RegistrationException(
                    action.registration,
                    config.failureMessage,
                    other
                )
            )
        }
    }

    protected open suspend fun resolveAction(action: RegistrationActionModel): RegistrationActionModel {
        return try {
            // The action's registration is sent as is; the returned registration replaces it in
            // the model, while the state compares the sent and returned ones.
            val registration = registrationUseCase.updateRegistration(action.registration)

            action.copy(
                registration = registration,
                state = conflictResultForStatus(action.registration, registration)
            )
        } catch (ex: RemoteRegistrationException) {
            // Remote errors go through remoteExceptionResult so the server code can pick the
            // message.
            action.copy(
                state = remoteExceptionResult(ex)
            )
        } catch (cannotRegisterException: RegistrationActionException) {
            action.copy(state = RegistrationState.Error(cannotRegisterException))
        } catch (ex: RegistrationLockedException) {
            action.copy(state = RegistrationState.Error(ex))
        } catch (ex: ConflictException) {
            // A conflict is not an error here: the state carries the conflicting registrations so
            // a later action can resolve them.
            action.copy(state = RegistrationState.Conflicted(ex.conflictingRegistrations))
        } catch (openRegistrationActivity: Venue2) {
            action.copy(state = RegistrationState.Error(openRegistrationActivity))
        } catch (networkException: DataAccessException) {
            action.copy(state = RegistrationState.Error(networkException))
        } catch (registrationException: RegistrationException) {
            // As in resolveConflicts, an exception without a message is rebuilt with the failure
            // message and the original cause.
            val exception = registrationException.takeUnless { it.message.isNullOrEmpty() }
                ?: RegistrationException(
                    action.registration,
                    config.failureMessage,
                    registrationException.cause
                )

            action.copy(state = RegistrationState.Error(exception))
        } catch (other: Exception) {
            // Every exception ends as a state on the action, so the flow itself never fails from
            // the update call.
            action.copy(
                state = RegistrationState.Error(
                    RegistrationException(
                        action.registration,
                        config.failureMessage,
                        other
                    )
                )
            )
        }
    }
}
