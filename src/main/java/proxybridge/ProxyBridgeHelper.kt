package proxybridge

import app.sync.ViewStyle
import com.selbero.azimov.model.Event
import registration4.RegistrationStatus

/**
 * How a session row shows the attendee's proxy registration: the status as its label (registered,
 * wait-listed, invited); no label for a session without one.
 */
class ProxyBridgeHelper(private val client: ProxyBridgeClient, private val bridge: ProxyBridge) {

    fun getViewStyle(session: Event?): ViewStyle {
        val style = ViewStyle()
        style.label = when (session?.let { client.registrationStatus(it.serial) }) {
            RegistrationStatus.Registered -> bridge.registered
            RegistrationStatus.WaitListed -> bridge.waitListed
            RegistrationStatus.Invited -> bridge.registrationInvited
            else -> null
        }
        return style
    }
}
