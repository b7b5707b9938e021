package app.registration2

import f4.ActionType

/**
 * Single shared action type, identified by its name.
 */
object RegistrationType : ActionType {
    private const val NAME = "registration"
    override val name: String = NAME
}
