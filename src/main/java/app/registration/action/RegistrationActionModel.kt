/*
 * Pairs a Registration with its RegistrationState as an Action2. The model is the registration's
 * object identifier, read once at construction, and the type is always RegistrationType.
 */
package app.registration.action

import action3.Action2
import action3.ActionType
import com.pritelor.core.model.ObjectIdentifier
import registration4.Registration
import app.registration2.RegistrationState
import app.registration2.RegistrationType

@Suppress("unused")
data class RegistrationActionModel(
        val registration: Registration,
        val state: RegistrationState
) : Action2 {
    override val model: ObjectIdentifier = registration.objectIdentifier
    override val type: ActionType = RegistrationType
}
