/*
 * Analytics event eb_logout.v1 sent with an empty property map.
 */
package app.sync

import app.analytics2.Event

class LogoutRequest : Event {
    override val name: String = "eb_logout.v1"
    override val properties: Map<String, Any?> = mapOf()
}
