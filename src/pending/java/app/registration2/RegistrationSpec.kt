package app.registration2

import f4.Action
import app.registration.action.RegistrationActionModel
import of.RegistrationStatus

/**
 * Matches only registration models whose status is wait-listed, registered or mandatory.
 */
object RegistrationSpec : Action(
    RegistrationType,
    {
        this is RegistrationActionModel &&
            arrayOf(RegistrationStatus.WaitListed, RegistrationStatus.Registered, RegistrationStatus.Mandatory)
                .contains(registration.status)
    }
)
