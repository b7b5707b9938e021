/*
 * Singleton action type identified by the name "registration".
 */
package app.registration2

import action3.ActionType

object RegistrationType : ActionType {
    private const val NAME = "registration"
    override val name: String = NAME
}
