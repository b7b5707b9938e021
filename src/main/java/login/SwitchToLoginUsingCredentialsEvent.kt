/*
 * Analytics event with no properties, tracked when the login flow is asked to show the
 * ResetPassword screen.
 */
package login

import app.analytics2.Event

class SwitchToLoginUsingCredentialsEvent : Event {
    override val name: String = "switch_to_login_using_credentials.v1"
    override val properties: Map<String, Any> = emptyMap()
}
