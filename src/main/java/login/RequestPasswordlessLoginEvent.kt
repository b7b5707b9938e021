/*
 * Analytics event with no properties, tracked when a first passwordless login email that is not a
 * resend is requested.
 */
package login

import app.analytics2.Event

class RequestPasswordlessLoginEvent : Event {
    override val name: String = "request_passwordless_login.v1"
    override val properties: Map<String, Any> = emptyMap()
}
