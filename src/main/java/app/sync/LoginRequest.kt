/*
 * Analytics event login.v1 whose single property, auth_source, is the constructor argument.
 */
package app.sync

import app.analytics2.Event

class LoginRequest(authSource: String) : Event {
    override val name: String = "login.v1"

    private val params = mapOf(
        "auth_source" to authSource,
    )

    override val properties: Map<String, Any?>
        get() = params
}
