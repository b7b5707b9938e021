/*
 * Matcher that accepts only a RegistrationActionModel whose registration status is WaitListed,
 * Registered or Mandatory; any other status or model type fails.
 */
package app.registration2

import action3.Action
import app.registration.action.RegistrationActionModel
import registration4.RegistrationStatus

object RegistrationSpec : Action(
    RegistrationType,
    {
        it is RegistrationActionModel &&
            arrayOf(RegistrationStatus.WaitListed, RegistrationStatus.Registered, RegistrationStatus.Mandatory)
                .contains(it.registration.status)
    }
)
