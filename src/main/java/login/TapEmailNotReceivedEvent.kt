/*
 * Analytics event with no properties, tracked when a passwordless login email is requested as a
 * resend.
 */
package login

import app.analytics2.Event

class TapEmailNotReceivedEvent : Event {
    override val name: String = "tap_email_not_received.v1"
    override val properties: Map<String, Any> = emptyMap()
}
