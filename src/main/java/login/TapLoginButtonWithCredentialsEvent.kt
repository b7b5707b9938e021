/*
 * Analytics event with no properties, tracked each time authenticate is called with credentials.
 */
package login

import app.analytics2.Event

class TapLoginButtonWithCredentialsEvent : Event {
    override val name: String = "tap_login_button_with_credentials.v1"
    override val properties: Map<String, Any> = emptyMap()
}
